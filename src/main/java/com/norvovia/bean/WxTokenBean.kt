package com.norvovia.bean

/**
 * The token get_wx_token returns.
 */
data class WxTokenBean @JvmOverloads constructor(
    val token: String? = null,
)
