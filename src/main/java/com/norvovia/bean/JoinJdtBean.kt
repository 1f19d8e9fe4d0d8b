package com.norvovia.bean

/**
 * The result of joining the shop manager programme (jdt/user/join).
 */
data class JoinJdtBean @JvmOverloads constructor(
    val success: Boolean? = null,
)
