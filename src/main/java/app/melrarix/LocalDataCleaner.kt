package app.melrarix

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * Measures and clears the app's caches: the internal cache folder and, when present, the external
 * one.
 */
object LocalDataCleaner {

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** The size of all caches, for example "0B", "12.50KB", "3.20MB". */
    fun getTotalCacheSize(context: Context): String = formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    /** Clears the cached files: the logout's local clean-up, and after the account changed. */
    fun clear(context: Context) = clearAllCache(context)

    /** Deletes everything inside the cache folders (the folders themselves stay). */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            bytes < 1024 -> "${bytes}B"
            kb < 1024 -> String.format(Locale.US, "%.2fKB", kb)
            mb < 1024 -> String.format(Locale.US, "%.2fMB", mb)
            else -> String.format(Locale.US, "%.2fGB", gb)
        }
    }
}
