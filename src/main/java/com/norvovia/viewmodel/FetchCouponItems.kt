package com.norvovia.viewmodel

import com.google.gson.JsonElement as l
import app.net.request.MineManager

internal suspend fun fetchCouponItems(
    merId: String,
    userInfo: MineData.UserInfo
): l? {
    // Coupons hidden, so no request is sent.
    if (!userInfo.isShowCoupon) return null
    val couponsByIds = runCatching {
        MineManager.queryItemsByIds(merId, userInfo.couponShowTypes)
    }.getOrNull()
    // Thrown and unsuccessful queries both yield null, like hidden coupons.
    return if (couponsByIds?.isSuccess == true) couponsByIds.dataBean else null
}
