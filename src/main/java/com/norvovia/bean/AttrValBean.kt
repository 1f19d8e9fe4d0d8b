package com.norvovia.bean

/**
 * The JSON inside a site attribute value (type 851): the theme colour.
 */
data class AttrValBean @JvmOverloads constructor(
    val color: String? = null,
)
