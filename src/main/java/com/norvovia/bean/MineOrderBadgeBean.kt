package com.norvovia.bean

/**
 * Order counts for the badges of the Mine page (GetOrderListCount).
 */
data class MineOrderBadgeBean @JvmOverloads constructor(
    val deliveryOrder: Int? = null,
    val waitingOrder: Int? = null,
    val unpaidOrder: Int? = null,
)
