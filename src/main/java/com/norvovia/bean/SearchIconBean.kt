package com.norvovia.bean

/**
 * A button beside the decoration search box: an icon name or image, and the link it opens.
 */
data class SearchIconBean @JvmOverloads constructor(
    val icon: String? = null,
    val imgUrl: String? = null,
    val link: String? = null,
    val itemId: String? = null,
    val linkType: Int? = null,
    val appUsername: String? = null,
)
