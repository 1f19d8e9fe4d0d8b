package storage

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
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
