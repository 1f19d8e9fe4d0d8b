package com.vellevik.lib_base.bean

/**
 * One cookie the H5 page asks the app to set on its web views.
 */
data class CustomCookiesBean @JvmOverloads constructor(
    val key: String = "",
    val value: String = "",
)
