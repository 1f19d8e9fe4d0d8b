package com.norvovia.viewmodel

import app.net.request.MineManager

internal object AfterSalePhoneChecker {
    suspend fun check(masterId: String): Boolean {
        val response = runCatching { MineManager.getHomeAndAfterSaleInfo(masterId) }.getOrNull()
        if (response == null || !response.isSuccess) {
            return false
        }
        val jsonArray = response.dataBean ?: return false
        // True only when some element is a JSON primitive and its string equals "aftersale"; errors or missing
        // data give false.
        return if (jsonArray.isJsonArray) jsonArray.asJsonArray.any { jsonElement ->
            jsonElement.isJsonPrimitive && jsonElement.asString == "aftersale"
        } else {
            false
        }
    }
}
