package com.vellevik.lib_base.bean

/**
 * App basic setting (getAppBasicSetting). loginMethod is -1 until a setting has been loaded;
 * 1..4 pick the login styles the login page offers. topTabSwitchZbOpen (1 or -1) shows the
 * room-switch button on the web tabs; the ad fields set the splash ad's interval and exclusions.
 */
data class AppBasicSettingBean @JvmOverloads constructor(
    val loginMethod: Int = -1,
    val topTabSwitchZbOpen: Int = -1,
    val adOpen: Int = 0,
    val adPlayInterval: Int = -1,
    val adExcludeZbId: String? = null,
)
