package com.norvovia.utils

/**
 * Keeps the app's crash log: one file under the "norvovia" log directory of the cache, the
 * directory the settings screen cleans and uploads with the other logs.
 */
object AppCrashMonitorManager {

    /** The crash log file's writer; the settings screen shares this file when it holds anything. */
    @JvmField
    val mLogFileOutput: LogFileOutputUtils = LogFileOutputUtils("norvovia", "crash.log")
}
