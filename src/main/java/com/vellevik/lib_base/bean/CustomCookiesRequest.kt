package com.vellevik.lib_base.bean

/**
 * The JSON the H5 page passes to addCustomCookies: type is "add" or "delete" (any case).
 */
data class CustomCookiesRequest @JvmOverloads constructor(
    val type: String = "",
    val customCookies: List<CustomCookiesBean> = emptyList(),
)
