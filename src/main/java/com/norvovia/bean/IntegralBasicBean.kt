package com.norvovia.bean

/**
 * Points basics of a live room (getIntegralBasic); title names the points.
 */
data class IntegralBasicBean @JvmOverloads constructor(
    val title: String? = null,
)
