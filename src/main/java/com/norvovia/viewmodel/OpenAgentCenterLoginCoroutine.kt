/*
 * Reports agent-center login as open only when MineManager.getAgentGrayStatus succeeds.
 */
package com.norvovia.viewmodel

import app.net.request.MineManager

/** 是否开放代理中心账号登录：请求成功即为开放。 */
suspend fun OpenAgentCenterLoginCoroutine(zbId: String): Boolean {
    val res = runCatching {
        MineManager.getAgentGrayStatus(zbId)
    }.getOrNull()
    // Exceptions yield false.
    return res?.isSuccess ?: false
}
