/*
 * Fetches the points title via HomeManager.getIntegralBasic, returning null when points are
 * hidden, the call throws, or the response is unsuccessful.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.IntegralBasicBean
import com.norvovia.viewmodel.MinePageMapper.MenuConfig
import app.net.request.HomeManager

/**
 * 「我的积分 / 积分」标题协程：须 [MenuConfig.showPoints]，再 [HomeManager.getIntegralBasic] 取 [IntegralBasicBean.getTitle]。
 *
 * 协程体结束时若未成功则返回 `null`。
 */
internal suspend fun IntegralTitleCoroutine(menu: MenuConfig, zbId: String): String? {
    if (!menu.showPoints) {
        return null
    }
    val res = runCatching {
        // The id is sent as a zbId map entry.
        HomeManager.getIntegralBasic(hashMapOf("zbId" to zbId))
    }.getOrNull()?.takeIf { it.isSuccess }
    return res?.dataBean?.title
}
