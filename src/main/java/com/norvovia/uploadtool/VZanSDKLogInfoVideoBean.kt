package com.norvovia.uploadtool

/**
 * The event part of a log record: the player state of the video the event belongs to and the
 * event text ([info]). App events that are not about a video leave the player fields empty.
 */
data class VZanSDKLogInfoVideoBean(
    val playState: Int = 0,
    val bufferCount: Int = 0,
    val videoUrl: String = "",
    val duration: Int = 0,
    val playerVersion: String = "",
    val info: String? = null,
    val errorCode: String = "",
    val errorMsg: String = "",
    val extras: List<String> = emptyList(),
)
