package com.norvovia.bean

/**
 * Colours and corner radius (dp) of the decoration search box.
 */
data class SearchBoxStyleBean @JvmOverloads constructor(
    val bgColor: String? = null,
    val iconColor: String? = null,
    val tipsColor: String? = null,
    val borderRadius: Int? = null,
    val hotBgColor: String? = null,
    val hotTextColor: String? = null,
)
