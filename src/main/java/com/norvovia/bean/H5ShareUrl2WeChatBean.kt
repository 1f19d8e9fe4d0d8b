package com.norvovia.bean

/**
 * A web page the H5 side asks to share to WeChat (doShareUrl2WeChat).
 */
data class H5ShareUrl2WeChatBean @JvmOverloads constructor(
    val url: String? = null,
    val title: String? = null,
    val desc: String? = null,
    val thumbUrl: String? = null,
)
