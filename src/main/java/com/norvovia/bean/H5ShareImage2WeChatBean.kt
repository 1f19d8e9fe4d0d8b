package com.norvovia.bean

/**
 * An image the H5 side asks to share to WeChat (doShareImage2WeChat).
 */
data class H5ShareImage2WeChatBean @JvmOverloads constructor(
    val imageUrl: String? = null,
)
