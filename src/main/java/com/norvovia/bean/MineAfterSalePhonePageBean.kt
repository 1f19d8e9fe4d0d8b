package com.norvovia.bean

/**
 * A page of after-sale phone areas. The rows come as `list` or, from older servers, `rows`.
 */
data class MineAfterSalePhonePageBean @JvmOverloads constructor(
    val list: List<MineAfterSalePhoneAreaBean>? = null,
    val rows: List<MineAfterSalePhoneAreaBean>? = null,
)
