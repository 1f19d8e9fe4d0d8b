/*
 * Loads coupon items for a merchant only when the menu config enables coupons, yielding null
 * otherwise.
 */
package com.norvovia.viewmodel

import com.google.gson.JsonElement
import app.net.request.MineManager
import com.norvovia.viewmodel.MinePageMapper.MenuConfig

internal suspend fun fetchCouponItems(
    merId: String,
    userInfo: MenuConfig
): JsonElement? {
    if (!userInfo.showCoupon) return null
    val couponsByIds = runCatching {
        MineManager.queryItemsByIds(merId, userInfo.couponShowTypes)
    }.getOrNull()
    // A thrown call and a response with isSuccess false both end as null.
    return if (couponsByIds?.isSuccess == true) couponsByIds.dataBean else null
}
