package com.norvovia.utils

import appcontext.AppContextHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Appends timestamped lines to one log file under a sub-directory of the app's external cache
 * directory (the internal cache when there is none). Writes run in order on one background thread.
 */
class LogFileOutputUtils(private val dirName: String, private val fileName: String) {

    /** The log file; its directory is created on first use. */
    fun getLogFile(): File = File(logDir(dirName).apply { mkdirs() }, fileName)

    fun getLogFileSize(): Long = getLogFile().let { if (it.exists()) it.length() else 0L }

    fun logD(message: String) = append("D", message)

    fun logE(message: String) = append("E", message)

    private fun append(level: String, message: String) {
        val line = "${timeFormat().format(Date())} $level $message\n"
        writer.execute {
            runCatching { getLogFile().appendText(line) }
        }
    }

    companion object {
        private val writer = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "log-file-output").apply { isDaemon = true }
        }

        private fun timeFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

        /** The sub-directory [dirName] of the external cache directory (or the internal cache). */
        @JvmStatic
        fun logDir(dirName: String): File {
            val context = AppContextHolder.getContext()
            val root = context.externalCacheDir ?: context.cacheDir
            return File(root, dirName)
        }

        /** Deletes the files in the sub-directory [dirName] not changed for [maxAgeHours] hours. */
        @JvmStatic
        fun cleanOldFiles(dirName: String, maxAgeHours: Int) {
            val limit = System.currentTimeMillis() - maxAgeHours * 60L * 60L * 1000L
            logDir(dirName).listFiles()?.forEach { file ->
                if (file.isFile && file.lastModified() < limit) file.delete()
            }
        }
    }
}
