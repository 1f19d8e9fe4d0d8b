package com.norvovia.uploadtool

import appcontext.AppContextHolder
import java.io.File

/**
 * Keeps the app's log records: each record is appended as one JSON line to
 * "records_log/<userId>.log" in the app's files, from where it can be shared or sent on.
 * The file is cut back to its newest half when it passes [MAX_BYTES].
 */
object VZanSDKRecordsLogUtils {
    private const val DIR_NAME = "records_log"
    private const val MAX_BYTES = 2L * 1024 * 1024
    private val lock = Any()

    /** The record file of [userId] ("guest" without a user). */
    fun recordsFile(userId: String): File =
        File(File(AppContextHolder.getContext().filesDir, DIR_NAME), "${userId.ifEmpty { "guest" }}.log")

    /**
     * Writes [record] for the topic [topId] of user [userId] at once, on the caller's thread. A
     * failed write is dropped: logging never stops the caller.
     */
    @JvmStatic
    fun doRecordsLogSync(topId: String, userId: String, record: VZanSDKLogBean) {
        val line = "topId=$topId\t" + VZanSDKGsonUtils.toJson(record) + "\n"
        synchronized(lock) {
            try {
                val file = recordsFile(userId)
                file.parentFile?.mkdirs()
                if (file.length() > MAX_BYTES) {
                    val text = file.readText()
                    file.writeText(text.substring(text.length / 2).substringAfter('\n'))
                }
                file.appendText(line)
            } catch (e: Exception) {
                // dropped, see above
            }
        }
    }
}
