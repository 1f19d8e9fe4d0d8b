/*
 * Loads order badge data for a master id, yielding null for id 75999, thrown errors or
 * unsuccessful responses.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.MineOrderBadgeBean
import app.net.request.MineManager

internal object OrderBadgeLoader {
    suspend fun load(masterId: String): MineOrderBadgeBean? {
        if (masterId == "75999") {
            return null
        }
        // Exceptions become null here.
        val response = runCatching { MineManager.getOrderBadge(masterId) }.getOrNull()
        return if (response == null || !response.isSuccess) null else response.dataBean
    }
}
