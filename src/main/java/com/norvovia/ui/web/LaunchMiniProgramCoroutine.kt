/*
 * Reads a JSON payload from the web page and checks its mini-program fields. It then stores the
 * order id in WebViewConfig, sends a WeChat launch request through sendWxRequest and, if log
 * upload is enabled, logs the result.
 */
package com.norvovia.ui.web

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.norvovia.ui.web.NewAndroidInterface as WebJsBridge
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.WebViewConfig
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import org.json.JSONObject

fun WebJsBridge.launchMiniProgramCoroutine( it: String?){
    val data: JSONObject
    try {
        // A null payload becomes an empty string, which JSONObject rejects, so it ends in the same
        // toast-and-return path as malformed JSON.
        data = JSONObject(it ?: "")
    } catch (e: Exception) {
        ToastUtils.showMessageIfNotNull("无法打开微信小程序：支付信息格式错误，请刷新页面后重试")
        return
    }

    val userName = data.optString("username")
    val path = data.optString("path")
    val miniprogramType = data.optInt("miniprogramType", 0)
    // optString returns the text "null" for a JSON null, hence that check; a type outside 0 to 2,
    // such as 3, is rejected.
    if (userName.isBlank() || userName == "null" || miniprogramType !in 0..2) {
        ToastUtils.showMessageIfNotNull("无法打开微信小程序：小程序信息不完整或版本类型错误，请刷新页面后重试")
        return
    }

    // Stored before sending so that the log line below reports this order.
    WebViewConfig.orderId  = data.optString("orderId")
    val req = WXLaunchMiniProgram.Req().apply {
        this.userName = userName
        this.path = path
        this.miniprogramType = miniprogramType
        extData = ""
    }

    val ret = sendWxRequest(req, "打开微信小程序", 620757000)
    if (UserSession.isLogUploadEnabled()) {
        try {
            LogUploadInfoUtils.uploadInfo(
                7111,
                "0",
                0,
                "&event=jumpToMiniProgramPay&path=$path&miniprogramType=$miniprogramType&orderId=${WebViewConfig.orderId}&username=$userName&appId=YOUR_WECHAT_APP_ID&ret=$ret"
            )
        } catch (e: Exception) {
        }
    }
}
