/*
 * Returns the zbid or zbId field from MineManager.applyRefund response data.
 */
package com.norvovia.viewmodel

import app.net.request.MineManager
import util.JsonFieldLookup

/** 获取推广用户 id */
suspend fun GeneralizeUserIdCoroutine(zbId: String): String {
    // Id 75999 gets an empty string without any request.
    if (zbId == "75999") return ""
    val res = runCatching {
        MineManager.applyRefund(zbId)
    }.getOrNull()?.takeIf { it.isSuccess }
    return JsonFieldLookup.getFirstString(res?.dataBean, "zbid", "zbId").orEmpty()
}
