package com.vellevik.lib_base.bean

/**
 * One recently visited live room, as cached locally and as VNLive/getRecentWatchedLiveRooms
 * returns it.
 */
data class LiveItemBean @JvmOverloads constructor(
    val id: String? = null,
    val logoImg: String? = null,
    val name: String? = null,
)
