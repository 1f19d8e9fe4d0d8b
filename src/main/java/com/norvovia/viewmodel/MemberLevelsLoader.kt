/*
 * Fetches member info for a master id and returns its dataBean, or null on any failure.
 */
package com.norvovia.viewmodel

import com.google.gson.JsonElement
import app.net.request.MineManager
import app.liveroom.notify.VzanSPUtils as UserInfo

internal object MemberLevelsLoader {
    suspend fun load(
        userInfo: UserInfo,
        masterId: String,
    ): JsonElement? {
        // Skips the network call entirely for logged-out users and for masterId 75999.
        if (!userInfo.isLoggedIn() || masterId == "75999") {
            return null
        }
        val response = runCatching { MineManager.getMemberInfo(masterId) }.getOrNull()
        return if (response == null || !response.isSuccess) null else response.dataBean
    }
}
