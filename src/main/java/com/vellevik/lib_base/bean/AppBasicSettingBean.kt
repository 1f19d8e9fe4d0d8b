package com.vellevik.lib_base.bean

/**
 * App basic setting (getAppBasicSetting). loginMethod is -1 until a setting has been loaded;
 * 1..4 pick the login styles the login page offers.
 */
data class AppBasicSettingBean @JvmOverloads constructor(
    val loginMethod: Int = -1,
)
