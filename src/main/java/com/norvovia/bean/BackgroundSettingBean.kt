package com.norvovia.bean

/**
 * Background of a carousel image: a colour, an image or a linear gradient (angle in degrees).
 */
data class BackgroundSettingBean @JvmOverloads constructor(
    val value: String? = null,
    val backgroundMode: String? = null,
    val gradientString: String? = null,
    val angle: Int? = null,
    val startColor: String? = null,
    val endColor: String? = null,
    val background: String? = null,
)
