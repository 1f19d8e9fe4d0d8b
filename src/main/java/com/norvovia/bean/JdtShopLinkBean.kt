package com.norvovia.bean

/**
 * Page links of the shop manager (jdt/shopLink): the front page and the work list.
 */
data class JdtShopLinkBean @JvmOverloads constructor(
    val frontPage: String? = null,
    val workList: String? = null,
)
