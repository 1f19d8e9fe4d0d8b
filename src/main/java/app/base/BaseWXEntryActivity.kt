/*
 * Receives callbacks from the WeChat SDK in an activity that passes its intent to
 * IWXAPI.handleIntent and then closes. A message request with non-blank ext data opens
 * HomeActivity with that string as the data URI. Each response is first offered to
 * ShortVideoWechat; otherwise it is logged, posted on EventBus as a WXRespEvent, and then turned
 * into toasts or routed to share and mini-program handling. Unrecognized intents, and every onReq
 * and onResp call, end in finish.
 */
package app.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvovia.flutter.platform.ShortVideoWechat
import com.norvovia.ui.HomeActivity
import com.norvovia.uploadtool.LogUploadInfoUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ShareUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import org.greenrobot.eventbus.EventBus

/**
 * 微信回调基类：处理微信返回（登录/分享结果 + 跳转回应用）。
 */
open class BaseWXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * iWXAPI 微信 API 实例（无具体业务，仅用于接收微信返回）
     */
    private val iWXAPI: IWXAPI by lazy {
        // Created lazily on first use, which is the handleWxIntent call from onCreate.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWxIntent(intent)
    }

    private fun handleWxIntent(intent: Intent?) {
        try {
            // A true result means the SDK took the intent and onReq or onResp will finish the
            // activity; a false result or an exception finishes it here instead.
            if (intent != null && iWXAPI.handleIntent(intent, this)) {
                return
            }
            LogUtils.i("WXEntryActivity", "未能识别微信回调")
            finish()
        } catch (e: Exception) {
            LogUtils.i("WXEntryActivity", "处理微信回调失败：${e::class.java.simpleName}")
            finish()
        }
    }

    override fun onDestroy() {
        iWXAPI.detach()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest callback intent, which is then handled
        // the same way as the one from onCreate.
        setIntent(intent)
        handleWxIntent(intent)
    }

    override fun onReq(req: BaseReq?) {
        try {
            // Only a ShowMessageFromWX request of type 4 with a non-blank messageExt starts
            // HomeActivity, with messageExt parsed as a Uri for the intent data; any other request
            // just finishes.
            if (req is ShowMessageFromWX.Req && req.type == 4) {
                req.message?.messageExt?.takeIf { it.isNotBlank() }?.let { videoLink ->
                    startActivity(
                        Intent(this, HomeActivity::class.java).setData(Uri.parse(videoLink))
                    )
                }
            }
        } finally {
            // finish runs even if parsing or startActivity throws, though the exception still
            // propagates.
            finish()
        }

    }

    override fun onResp(resp: BaseResp?) {
        // A response that ShortVideoWechat.onResponse reports as handled skips all of the generic
        // handling below.
        if (resp != null && ShortVideoWechat.onResponse(resp)){
            finish()
            return
        }
        resp ?: return finish()
        try {
            LogUtils.log("WXEntryActivity", "type=${resp.type}, errCode=${resp.errCode}")
            // Every remaining response is posted before any toast appears, so subscribers also see
            // cancels and failures.
            EventBus.getDefault().post(WXRespEvent.from(resp))
            // Only an auth cancel or denial counts as cancelled; auth responses skip the generic error toast.
            // Other response types with ERR_USER_CANCEL still reach handleErrorResp, which shows a
            // cancel toast.
            val isCancelled = when(resp) {
                is SendAuth.Resp -> resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED
                else -> false
            }
            // A failed auth is left to the SendAuth branch below, so it shows at most one toast.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK && !isCancelled && resp !is SendAuth.Resp) {
                handleErrorResp(resp)
            }
            when (resp) {
                is SendMessageToWX.Resp -> ShareUtils.onResponse(resp)
                is SendAuth.Resp -> {
                    when {
                        // A success with a null or blank code still shows a retry toast, and a
                        // failed auth shows its errCode, but ERR_AUTH_DENIED counts as cancelled
                        // and shows nothing.
                        resp.errCode == BaseResp.ErrCode.ERR_OK && resp.code.isNullOrBlank() -> ToastUtils.showShortBottom("微信授权未返回有效 code，请重试")
                        resp.errCode != BaseResp.ErrCode.ERR_OK && !isCancelled -> ToastUtils.showShortBottom("微信登录失败（${resp.errCode}）")
                    }
                }
                is WXLaunchMiniProgram.Resp -> handleMiniProgramResp(resp)
            }
        } finally {
            finish()
        }

    }

    /**
     * 处理小程序启动结果（无业务，仅记录）
     */
    private fun handleMiniProgramResp(resp: WXLaunchMiniProgram.Resp) {
        // Logs the raw result; then, only for a logged-in user, uploads errCode, errStr and extMsg
        // as a query-style string, swallowing any upload exception so the caller's finish still
        // runs.
        LogUtils.i(
            "WXEntryActivity",
            "拉起小程序结果 errCode=${resp.errCode}, errStr=${resp.errStr}, extMsg=${resp.extMsg}"
        )
        // 仅记录原始结果，不处理业务逻辑（如页面跳转）
        if (UserSession.isLoggedIn()) {
            try {  // 埋点失败不阻断流程
                LogUploadInfoUtils.uploadInfo(
                    7112,
                    "0",
                    0L,
                    "&event=COMMAND_LAUNCH_WX_MINIPROGRAM&errCode=${resp.errCode}&errStr=${resp.errStr}&extMsg=${resp.extMsg}"
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 处理非成功结果的错误（无业务，仅提示）
     */
    private fun handleErrorResp(resp: BaseResp) {
        // Labels the failed operation from resp.type; type 26 is labelled by businessType, with
        // requestMerchantTransfer getting its own label, and any unlisted type falls back to a
        // generic label.
        val operateType = when (resp.type) {
            1 -> "微信登录"
            5 -> "微信支付"
            2 -> "微信分享"
            19 -> "打开微信小程序"
            26 -> {
                when {
                    resp is WXOpenBusinessView.Resp && resp.businessType == "requestMerchantTransfer" -> "微信确认收款"
                    else -> "打开微信业务页面"
                }
            }

            else -> "微信操作"
        }
        // 仅通用错误提示，不同业务逻辑
        val errMsg = when (resp.errCode) {
            // A user cancel shows a cancelled toast and returns early, skipping the failure
            // message; for example, a type 2 cancel shows 已取消微信分享.
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                ToastUtils.showShortBottom("已取消$operateType")
                return
            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> "微信未允许本次操作"
            BaseResp.ErrCode.ERR_SENT_FAILED -> "微信未能完成本次请求，请稍后重试"
            BaseResp.ErrCode.ERR_COMM -> "微信处理异常，请稍后重试"
            BaseResp.ErrCode.ERR_UNSUPPORT -> "当前微信版本不支持，请升级微信后重试"
            BaseResp.ErrCode.ERR_BAN -> "本次操作被微信限制，请联系客服"
            else -> "请稍后重试或联系客服"
        }
        // For example, a type 2 response with ERR_BAN shows 微信分享失败：本次操作被微信限制，请联系客服 followed by the
        // code.
        ToastUtils.showMessageIfNotNull("${operateType}失败：$errMsg（错误码：${resp.errCode}）")
    }
}
