package storage

import app.melrarix.LocalDataCleaner
import app.servercache.SyteTiaUtils
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Empties the app's caches on logout: the H5 cache and the files in the cache directories.
 */
object CacheCleaner {
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        val context = AppContextHolder.getContext()
        SyteTiaUtils.clearCache(context)
        LocalDataCleaner.clearAllCache(context)
    }
}
