/*
 * Sends a message-subscription setting to the server and reports the outcome through an optional
 * callback. Loading is hidden as soon as the response arrives, whatever the result. On success the
 * code stores the returned setting, refreshes push tags, posts an event and reports resultCode
 * with flag. On failure it shows a toast and reports FAILED.
 */
package com.norvovia.viewmodel

import app.liveroom.notify.EventBus as AppEventBus
import app.melrarix.GsonUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import app.content.request.ApiClientHolder
import com.vellevik.lib_base.bean.MessageEvent
import com.vellevik.lib_base.bean.MsgSettingBean
import com.norvovia.utils.JPushNotificationUtils
import subscription.ActionResult
import subscription.ActionResultCode

class MsgSettingSaver(
    private val bean: MsgSettingBean,
    private val model: HomeViewModel,
    private val callback: ((ActionResult) -> Unit)?,
    private val resultCode: ActionResultCode,
    private val flag: Boolean
) {
    suspend fun save() {
        // This assignment mutates the caller's bean before it is serialized.
        bean.appid = "YOUR_APP_ID"
        val json = with(GsonUtils) { bean.toJson2() }
        LogUtils.log("=======json====$json")
        val result = ApiClientHolder.saveMsgSetting(json)
        model.hideLoading()
        if (result.isSuccess) {
            result.data?.let {
                // The setting is stored and tags refreshed only when the response carries data,
                // but the event and the callback still fire on success.
                UserSession.saveMsgSetting(it)
                JPushNotificationUtils.setTags()
            }
            AppEventBus.post(MessageEvent<Any>(655368, null))
            callback?.invoke(ActionResult(resultCode, flag, result.msg ?: ""))
        } else {
            result.msg?.let { ToastUtils.showShortBottom(it) }
            // This fallback message is used when the server returns none.
            callback?.invoke(ActionResult(ActionResultCode.FAILED, msg = result.msg ?: "订阅失败，请稍后重试"))
        }
    }
}
