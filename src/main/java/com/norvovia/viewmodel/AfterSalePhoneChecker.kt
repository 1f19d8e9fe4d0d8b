package com.norvovia.viewmodel

import app.net.request.MineManager

internal object AfterSalePhoneChecker {
    suspend fun check(masterId: String): Boolean {
        val response = runCatching { MineManager.getHomeAndAfterSaleInfo(masterId) }.getOrNull()
        if (response == null || !response.isSuccess) {
            return false
        }
        val jsonArray = response.dataBean ?: return false
        // True only when some element passes w() and its q() equals "aftersale"; errors or missing
        // data give false.
        return if (jsonArray.r()) jsonArray.j().any { jsonElement ->
            jsonElement.w() && jsonElement.q() == "aftersale"
        } else {
            false
        }
    }
}
