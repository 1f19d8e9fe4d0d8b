/*
 * Pairs an optional Int discountType with an optional Double discount, both null by default.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class ShopMemberDiscountBean @JvmOverloads constructor(val discountType: Int? = null, val discount: Double? = null)
