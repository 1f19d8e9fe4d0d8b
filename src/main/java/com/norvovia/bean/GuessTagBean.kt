package com.norvovia.bean

/**
 * A "guess what you want" tag under the search box and the link it opens.
 */
data class GuessTagBean @JvmOverloads constructor(
    val tagName: String? = null,
    val link: String? = null,
    val itemId: String? = null,
    val linkType: Int? = null,
    val appUsername: String? = null, // 小程序原始 id
)
