package com.norvovia.bean

/**
 * Box settings of a decoration component: background, margins (dp) and inner padding (dp).
 */
data class ComponentBean @JvmOverloads constructor(
    val bgColor: String? = null,
    val marginTop: Int? = null,
    val paddingW: Int? = null,
    val paddingH: Int? = null,
    val comBgStyle: String? = null,
    val layout: String? = null,
    val marginBottom: Int? = null,
    val cornerStyle: String? = null,
)
