/*
 * Fetches the user's message settings, caches them, and reports SUBSCRIBED when zbid already has
 * an active subscription. Otherwise it opens the subscribe dialog, which receives onResult. A
 * failed request reports FAILED and shows no dialog.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.FragmentActivity
import app.content.request.ApiClientHolder
import app.liveroom.notify.VzanSPUtils as UserSession
import com.vellevik.lib_base.bean.MsgSettingBean
import subscription.ActionResult
import subscription.ActionResultCode

class TopicSubscriptionChecker(
    private val onResult: (ActionResult) -> Unit,
    private val model: HomeViewModel,
    private val activity: FragmentActivity,
    private val zbid: String
) {
    suspend fun check() {
        val params = hashMapOf("appid" to "YOUR_APP_ID")
        val msgResult = ApiClientHolder.getMsgSetting(params)
        if (!msgResult.isSuccess) {
            onResult(ActionResult(ActionResultCode.FAILED, msg = msgResult.msg ?: "获取订阅设置失败"))
            return
        }
        // Null data is treated as an empty subscription list and is still cached, so this path
        // ends at the dialog.
        val msgSettingBean = msgResult.data ?: MsgSettingBean(appid = "YOUR_APP_ID", liveSubscribe = ArrayList())
        UserSession.saveMsgSetting(msgSettingBean)
        val targetZbId = zbid
        // A match needs both the same zbId and a subscribeFlag of "1"; a null list makes the test
        // false.
        if (msgSettingBean.liveSubscribe?.any { it.zbId == targetZbId && it.subscribeFlag == "1" } == true) {
            onResult(ActionResult(ActionResultCode.SUBSCRIBED, true))
        } else {
            model.showSubscribeDialog(activity, zbid, onResult)
        }
    }
}
