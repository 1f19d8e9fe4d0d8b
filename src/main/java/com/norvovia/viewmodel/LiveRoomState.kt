package com.norvovia.viewmodel

/**
 * The live room whose mall configuration HomeViewModel is loading or has loaded.
 *
 * @param zbid the room the configuration is requested for.
 * @param isDemo a demo (audit) session, which asks for the demo configuration instead of the room's.
 * @param selectedZbId the room stored as selected once the configuration is ready.
 */
data class LiveRoomState(
    val status: Status = Status.Idle,
    val zbid: String = "",
    val isDemo: Boolean = false,
    val selectedZbId: String = "",
) {
    enum class Status { Idle, Loading, Ready, Failed }

    /** The room this state belongs to. */
    fun currentZbid(): String = zbid
}
