package app.liveroom.notify

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * The app's cache directories (internal and external): their size for the settings page, and
 * clearing them.
 */
object CacheUtils {

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** The size of the cache directories, e.g. "12.50MB". */
    fun getCacheSize(context: Context): String = formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    /** Deletes the contents of the cache directories (the directories themselves stay). */
    fun clear(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * Clears the cached data after the account changed, so nothing cached for the previous account
     * is served to the new one. Runs file work: call it off the main thread.
     */
    fun refresh(context: Context) {
        clear(context)
    }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        return when {
            kb < 1 -> "0KB"
            kb < 1024 -> String.format(Locale.US, "%.2fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.2fMB", kb / 1024)
            else -> String.format(Locale.US, "%.2fGB", kb / 1024 / 1024)
        }
    }
}
