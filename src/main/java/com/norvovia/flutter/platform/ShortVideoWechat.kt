package com.norvovia.flutter.platform

import app.melrarix.ShareUtils
import appcontext.AppContextHolder
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodChannel

/**
 * WeChat actions of the Flutter short-video pages: sharing a video and asking the user to
 * subscribe to a WeChat one-time message. The subscription answer arrives later in the WeChat
 * callback activity, which hands it to [onResponse].
 */
object ShortVideoWechat {

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /** The Flutter call waiting for the WeChat subscription answer. */
    private var pendingSubscribe: MethodChannel.Result? = null

    /** Shares the video {url, title, desc, thumbUrl}; answers true once the share has started. */
    fun share(args: Map<*, *>, result: MethodChannel.Result) {
        val url = args["url"] as? String
        if (url.isNullOrBlank()) {
            result.success(false)
            return
        }
        if (!ShareUtils.isWeChatInstalled()) {
            result.success(false)
            return
        }
        ShareUtils.shareVideo(
            videoUrl = url,
            title = args["title"] as? String,
            description = args["desc"] as? String,
            thumbUrl = args["thumbUrl"] as? String
        )
        result.success(true)
    }

    /**
     * Asks WeChat for a one-time subscription {templateId, scene, reserved}. The answer is sent
     * when WeChat reports back; a request WeChat does not accept is answered false at once.
     */
    fun subscribe(args: Map<*, *>, result: MethodChannel.Result) {
        val templateId = args["templateId"] as? String
        if (templateId.isNullOrBlank()) {
            result.error("invalid_arguments", "shortVideoSubscribe 缺少 templateId", null)
            return
        }
        val req = SubscribeMessage.Req().apply {
            this.templateID = templateId
            this.scene = (args["scene"] as? Number)?.toInt() ?: 0
            this.reserved = args["reserved"] as? String ?: ""
        }
        val api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), WECHAT_APP_ID, true)
        api.registerApp(WECHAT_APP_ID)
        // A newer request replaces an unanswered one, which is answered false.
        pendingSubscribe?.success(false)
        pendingSubscribe = result
        if (!api.sendReq(req)) {
            pendingSubscribe = null
            result.success(false)
        }
    }

    /**
     * Passes a WeChat subscription answer to the waiting Flutter call. Returns true when [resp]
     * was such an answer (so the caller does not handle it again).
     */
    fun onResponse(resp: BaseResp): Boolean {
        if (resp !is SubscribeMessage.Resp) return false
        val result = pendingSubscribe ?: return true
        pendingSubscribe = null
        result.success(
            mapOf(
                "success" to (resp.errCode == BaseResp.ErrCode.ERR_OK),
                "action" to resp.action,
                "templateId" to resp.templateID,
                "scene" to resp.scene,
                "reserved" to resp.reserved
            )
        )
        return true
    }
}
