package com.vellevik.lib_base.bean

/**
 * The live room currently selected. select returns a new value so a StateFlow holding it emits.
 */
data class LiveRoomSelection(
    val zbid: String? = null,
) {
    fun select(zbid: String?): LiveRoomSelection = copy(zbid = zbid)
}
