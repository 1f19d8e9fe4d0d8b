/*
 * Fetches member data through MineManager.submitFeedback, gated by the showMember flag.
 */
package com.norvovia.viewmodel

import com.norvovia.viewmodel.MinePageMapper.MenuConfig
import com.google.gson.JsonElement
import app.net.request.MineManager

/**
 * 获取会员信息数据的挂起函数
 *
 * 此函数负责获取会员信息数据，包括调用API等操作。
 *
 * @return 会员信息数据，如果不符合条件或者获取失败则返回null
 */
internal suspend fun MemberCoroutine(menu: MenuConfig, zbId: String): JsonElement? {
    if (!menu.showMember) {
        return null
    }
    // Id 75999 is skipped even when showMember is true.
    if (zbId == "75999") {
        return null
    }
    // Exceptions and unsuccessful responses both collapse to null.
    val res = runCatching {
        MineManager.submitFeedback(zbId)
    }.getOrNull()?.takeIf { it.isSuccess }
    return res?.dataBean
}
