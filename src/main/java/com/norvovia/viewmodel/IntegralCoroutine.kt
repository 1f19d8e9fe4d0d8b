package com.norvovia.viewmodel

import com.norvovia.viewmodel.MinePageMapper.MenuConfig
import com.google.gson.JsonElement
import app.net.request.MineManager

/**
 * 拉取「我的积分」内容接口：[MineManager.markRead]。
 * 仅在 [MenuConfig.showPoints] 为真时请求；否则返回 `null`。
 *
 * @param menu 全局菜单（积分开关）
 * @param zbId 当前主播 id
 */
internal suspend fun IntegralCoroutine(menu: MenuConfig, zbId: String): JsonElement? {
    if (!menu.showPoints) return null
    // Thrown errors and unsuccessful responses both become null, the same as a disabled switch.
    val res = runCatching {
        MineManager.markRead(zbId)
    }.getOrNull()?.takeIf { it.isSuccess }
    return res?.dataBean
}
