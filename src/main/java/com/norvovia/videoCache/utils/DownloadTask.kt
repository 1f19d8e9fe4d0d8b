/*
 * Holds one download task's data and the size, speed and progress text shown for it. Identity and
 * source fields are read-only, while the fields that change during a download (status, byte
 * counts, speed, duration, error and key) are mutable. The text properties are recomputed from the
 * byte counts on every read, all through formatSize, and formatSpeed reuses it for rates.
 */
package com.norvovia.videoCache.utils

import app.download2.DownloadStatus
import java.util.Locale

/**
 * 一个视频下载任务。由 DownloadRepository 以 JSON 保存，由 DownloadEngine 在下载过程中更新进度。
 *
 * @param taskId 任务唯一 id，同时是文件名（"<taskId>.<ext>"）
 * @param key H5 传入的业务 key，用于查询与回传下载状态
 */
data class DownloadTask(
    val taskId: String,
    var key: String = "",
    val title: String = "",
    val cover: String = "",
    val liveName: String = "",
    val liveImg: String = "",
    val type: String = "",
    val url: String = "",
    val filePath: String = "",
    var status: DownloadStatus = DownloadStatus.WAITING,
    /** 视频时长（秒），下载完成后从文件读取 */
    var duration: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    var totalBytes: Long = 0L,
    var downloadedBytes: Long = 0L,
    /** 当前下载速度，已格式化，例如 "1.2MB/s"；不在下载时为空 */
    var speed: String = "",
    var errorMessage: String = ""
) {

    /** 已下载大小，例如 "12.5MB" */
    val progressText: String
        get() = formatSize(downloadedBytes)

    /** 文件总大小，例如 "120.0MB" */
    val totalText: String
        get() = formatSize(totalBytes)

    /** 下载进度，0..100；总大小未知时为 0 */
    val progressPercent: Int
        get() = if (totalBytes > 0) ((downloadedBytes * 100) / totalBytes).toInt().coerceIn(0, 100) else 0

    /** 换一个 key，让原来的 key 可以给新任务使用 */
    fun updateKey(newKey: String) {
        // Only the key changes; taskId, and with it the file name, stays the same.
        key = newKey
    }

    companion object {
        /**
         * Binary units: 1KB is 1024 bytes, so 1536 bytes shows as "1.5KB".
         */
        private const val KB = 1024L
        private const val MB = KB * 1024
        private const val GB = MB * 1024

        /** 字节数转可读大小：B、KB、MB、GB */
        @JvmStatic
        fun formatSize(bytes: Long): String {
            // Negative counts show as "0B".
            val size = if (bytes < 0) 0L else bytes
            return when {
                // Below 1024 bytes the count is shown whole, e.g. "512B"; KB and MB keep one
                // decimal and GB two, so 1610612736 bytes gives "1.50GB".
                size < KB -> "${size}B"
                size < MB -> String.format(Locale.US, "%.1fKB", size.toDouble() / KB)
                // Locale.US keeps the decimal separator a dot whatever the device language.
                size < GB -> String.format(Locale.US, "%.1fMB", size.toDouble() / MB)
                else -> String.format(Locale.US, "%.2fGB", size.toDouble() / GB)
            }
        }

        /** 每秒字节数转可读速度，例如 "1.2MB/s" */
        @JvmStatic
        fun formatSpeed(bytesPerSecond: Long): String = "${formatSize(bytesPerSecond)}/s"
    }
}
