package com.norvovia.bean

/**
 * Position settings of a search module; scrollStyle "fixed" keeps it on top.
 */
data class PosBean @JvmOverloads constructor(
    val scrollStyle: String? = null,
)
