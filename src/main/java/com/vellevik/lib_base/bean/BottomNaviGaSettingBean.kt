package com.vellevik.lib_base.bean

/**
 * Bottom navigation setting of a live room (get_bottomnaviga_setting). isNative and
 * personalCenterIsNative are 1 when the mall and the personal centre are native pages.
 * shopSwitchBean is not sent by the server; the app attaches the room's switch before caching.
 */
data class BottomNaviGaSettingBean @JvmOverloads constructor(
    val openDecoration: Boolean? = null,
    val isNative: Int? = null,
    val personalCenterIsNative: Int? = null,
    val messageLink: String? = null,
    val shopSwitchBean: ShopSwitchBean? = null,
)
