package com.norvovia.bean

/**
 * Page links of the shop manager (jdt/shopLink): the front page, the work list, the business
 * school and the project library.
 */
data class JdtShopLinkBean @JvmOverloads constructor(
    val frontPage: String? = null,
    val workList: String? = null,
    val businessSchool: String? = null,
    val projectLibrary: String? = null,
)
