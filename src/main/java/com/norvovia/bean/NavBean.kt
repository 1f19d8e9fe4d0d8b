package com.norvovia.bean

/**
 * Navigation module settings; scrollStyle "sticky" pins the navigation while scrolling.
 */
data class NavBean @JvmOverloads constructor(
    val scrollStyle: String? = null,
)
