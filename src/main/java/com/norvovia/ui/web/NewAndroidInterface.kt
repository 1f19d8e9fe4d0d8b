/*
 * Exposes JavaScript-callable methods to the web page hosted in a fragment and turns page requests
 * into native actions. These cover tab navigation, WeChat and Alipay payments and mini-program
 * launches, sharing, QR scanning, permission requests, stored tokens and ids, and
 * push-notification settings. The fragment is held weakly, and the activity, view model and web
 * views are looked up from it again on each call, so most calls made after the fragment is gone do
 * nothing. Bridge calls arrive off the main thread, so view and activity work is re-posted to a
 * lifecycle or main-dispatcher scope. Results go back to the page by calling named JavaScript
 * functions through both the AgentWeb bridge and the TBS web view, whichever the fragment
 * provides.
 */
package com.norvovia.ui.web

import app.ui.dialog.WechatAuthDialog
import app.download.FileDownloadHelper

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import cn.jpush.android.api.JPushInterface

import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebView
import com.vellevik.lib_base.bean.MessageEvent
import app.melrarix.GsonUtils
import com.norvovia.R as AppResources
import com.norvovia.bean.H52QuavomexPageUIBean
import com.norvovia.bean.H5ShareImage2WeChatBean
import com.norvovia.bean.H5ShareUrl2WeChatBean
import com.norvovia.bean.JsGo2AgentCenterBean
import com.norvovia.bean.MerchantTransferDataBean
import com.norvovia.bean.ScanHomeQrCodeBean
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.ui.web.tbs.TbsH5HomeFragment
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.JPushNotificationUtils
import com.norvovia.utils.StatusBarUtil
import com.norvovia.utils.TeenModeManager
import com.norvovia.utils.WebViewConfig
import com.norvovia.utils.deleteLocalStorageKey
import com.norvovia.viewmodel.BaseWebViewViewModel

import permission.PermissionBuilder

import appcontext.AppContextHolder

import com.just.agentweb.AgentWeb

import res.ColorResolver
import app.util.ResourceStringUtils as StringResolver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import rationale.PermissionRationale

import page.ReloadablePage

import app.liveroom.notify.EventBus as EventHelper
import app.melrarix.ImageUtils as ImageSaver
import app.liveroom.notify.Logger2
import app.melrarix.SpanStyler as SpanHelper
import app.melrarix.ToastUtils as ToastHelper
import app.liveroom.notify.VzanSPUtils
import app.melrarix.ShareUtils
import app.melrarix.ClickGuard

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import java.lang.ref.WeakReference

/**
 * Must be constructed while its fragment is still being created, because the four scan launchers
 * are registered in the initializer and the activity-result API rejects registration once the
 * fragment is past CREATED.
 */
class NewAndroidInterface(fragment: Fragment) {

    /**
     * Weak so this object does not keep the fragment reachable; once the fragment is collected,
     * every getter below returns null and callers fall through their ?. chains.
     */
    private val fragmentRef = WeakReference(fragment)

    /**
     * Receives the result of the generic scan started by requestCameraPermission. A missing result
     * intent or a missing scan_result extra skips everything. The scanned text is logged and
     * reported through uploadInfo, whose failures are only logged so they never stop the callback,
     * and is then handed to the page's scanQRCodeCallback.
     */
    private val mScanLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("scan_result")?.let {
            Logger2.d(LOG_TAG, "mScanLauncher1 $it")
            try {
                Logger2.d(LOG_TAG, "mScanLauncher2 $it")
                LogUploadInfoUtils.uploadInfo(
                    7009, "0",
                    0L,
                    "&view=StoreActivity&type=REQUEST_RESULT_VERIFICATION_CODE: $result"
                )
            } catch (e: Exception) {
                Logger2.e(LOG_TAG, "mScanLauncher3 error = ${e.message}")
            }

            Logger2.d(LOG_TAG, "mScanLauncher5 $it")
            // Both bridges are tried; each is null unless the fragment has the matching base type,
            // so the page is reached whichever web view hosts it.
            getWebViewHelper()?.jsAccessEntrace?.quickCallJs("scanQRCodeCallback", it)
            // 扫码内容作为 JS 字符串字面量传入，避免拼接注入
            getWebView()?.evaluateJavascript("javascript:scanQRCodeCallback(${JSONObject.quote(it)})", null)
        }
    }

    /**
     * Receives the result of onScanCodeBind's scan; the raw text goes straight to the view model
     * and no page callback is made here.
     */
    private val mScanBindLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("scan_result")?.let {
            Logger2.d(LOG_TAG, "mScanBindLauncher $it")
            getViewModel()?.handleScanBindResult(it)
        }
    }

    /**
     * Receives the result of onScanCodeTopic's scan and forwards it unchanged to the view model's
     * topic handler.
     */
    private val mScanTopicLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("scan_result")?.let {
            Logger2.d(LOG_TAG, "mScanTopicLauncher $it")
            getViewModel()?.handleScanTopicResult(it)
        }
    }

    /**
     * Shared by scanHomeQrCode and onScanCodeBindAgent, both of which save a scan region in the
     * view model before launching. The region is read back here at result time; if none was saved,
     * or the fragment is gone, the scanned text is dropped without notice.
     */
    private val mScanAuthLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("scan_result")?.let {
            val currentFragment = getFragment() ?: return@registerForActivityResult
            val region = getViewModel()?.getScanRegion() ?: return@registerForActivityResult
            getViewModel()?.handleScanAuthResult(currentFragment, it, region)
        }
    }

    /**
     * Computed on first use and kept for the object's lifetime, and a null result is kept too. If
     * the activity is finishing on that first access, every later wxNativeBridge and openWXApp
     * call sees null. The other WeChat paths create a fresh API object per call instead.
     */
    private val mWeChatAPI: IWXAPI? by lazy {
        if (getActivity()?.isFinishing == true) return@lazy null
        Logger2.d(LOG_TAG, "mWeChatAPI")
        // The third argument asks the SDK to check the app signature; the per-call instances
        // elsewhere use the two-argument form.
        WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID", true)
    }

    fun getFragment(): Fragment? = fragmentRef.get()

    fun getActivity(): FragmentActivity? {
        return getFragment()?.activity
    }

    /**
     * The provider is scoped to the fragment, so repeated calls return the same view model while
     * the fragment lives. This is what lets a scan region saved in one call be read by a
     * scan-result callback later.
     */
    fun getViewModel(): BaseWebViewViewModel? {
        return getFragment()?.run {
            ViewModelProvider(this).get(BaseWebViewViewModel::class.java)
        }
    }

    /**
     * Non-null only when the fragment is a BaseWebViewFragment; getWebView covers the TBS-based
     * fragments. Page callbacks call both, and the one that does not match does nothing.
     */
    fun getWebViewHelper(): AgentWeb? {
        return (getFragment() as? BaseWebViewFragment<*, *>)?.bridge
    }

    fun getWebView(): WebView? {
        return (getFragment() as? BaseTbsWebViewFragment<*, *>)?.webView
    }

    /**
     * Opens the short-play screen. Bridge methods run off the main thread, so the activity start
     * is posted to the activity's lifecycle scope, which runs on the main thread and is cancelled
     * when the activity is destroyed.
     */
    @JavascriptInterface
    fun go2watchShortPlay() {
        Logger2.d(LOG_TAG, "go2watchShortPlay")
        getActivity()?.let { activity ->
            activity.lifecycleScope.launch {
                val intent =
                    Intent(activity, MediaKeepWatchPlayActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * This and the next four tab methods only post an event with the same code and a tab name
     * (home, work, business, mine, introduction); the subscriber for that code does the actual
     * switch.
     */
    @JavascriptInterface
    fun openHomePage() {
        EventHelper.post(MessageEvent(655377, "home"))
    }

    @JavascriptInterface
    fun openWorkPage() {
        EventHelper.post(MessageEvent(655377, "work"))
    }

    @JavascriptInterface
    fun openBusiness() {
        EventHelper.post(MessageEvent(655377, "business"))
    }

    @JavascriptInterface
    fun openMinePage() {
        EventHelper.post(MessageEvent(655377, "mine"))
    }

    @JavascriptInterface
    fun openIntroduction() {
        EventHelper.post(MessageEvent(655377, "introduction"))
    }

    /**
     * Reloads in place when the page is already a home web fragment inside HomeActivity; anywhere
     * else it asks for the ShopMain tab through the same tab event code. The two fragment base
     * types expose reloadPage with different signatures, which is why a when is used.
     */
    @JavascriptInterface
    fun goHome() {
        Logger2.d(LOG_TAG, "goHome")
        getActivity()?.lifecycleScope?.launch {
            val b = getFragment() is H5HomeFragment || getFragment() is TbsH5HomeFragment
            if (getActivity() is HomeActivity && b) {
                getFragment()?.let {
                    when (it) {
                        is BaseWebViewFragment<*, *> -> {
                            it.reloadPage("")
                        }

                        is BaseTbsWebViewFragment<*, *> -> {
                            it.reloadPage()
                        }

                        else -> {}
                    }
                }
            } else {
                EventHelper.post(MessageEvent(655377, "ShopMain"))
            }
        }
    }

    /**
     * Starts WeChat Pay from a JSON object sent by the page. Keys map onto PayReq fields, e.g.
     * appid to appId, prepayid to prepayId, package to packageValue and paysign to sign; optString
     * turns a missing key into an empty string rather than failing. A null argument returns at
     * once, but text that is not a JSON object makes the JSONObject constructor throw, and nothing
     * here catches it.
     */
    @JavascriptInterface
    fun nativeWeChatPay(params: String?) {
        Logger2.d(LOG_TAG, "nativeWeChatPay params = $params")
        if (params == null) return
        val obj = JSONObject(params)
        val api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastHelper.showMessageIfNotNull("您还未安装微信客户端")
            return
        }
        val requestObj = PayReq().apply {
            appId = obj.optString("appid")
            partnerId = obj.optString("partnerid")
            prepayId = obj.optString("prepayid")
            packageValue = obj.optString("package")
            nonceStr = obj.optString("noncestr")
            timeStamp = obj.optString("timestamp")
            sign = obj.optString("paysign")
        }

        // Written before sendReq. jumpToAliPayByMiniProgramExt and jumpToMiniProgramPay write the
        // same shared field, so it holds the order id of whichever payment was started last.
        WebViewConfig.orderId = obj.optString("orderId")
        Logger2.d(
            LOG_TAG,
            "nativeWeChatPay params = $params , orderId: ${WebViewConfig.orderId}"
        )
        api.sendReq(requestObj)
    }

    /**
     * Returns 1 only when all three hold: the saved message setting has liveStreamAlertEnable
     * equal to "1", the notification channel is enabled, and push has not been stopped. The &&
     * chain stops at the first false. With no activity the last test yields false, so the answer
     * is 0.
     */
    @JavascriptInterface
    fun isOpenSubscribeMsg(): Int {
        val streamAlert = VzanSPUtils.getMsgSetting()?.liveStreamAlertEnable == "1"
        val isOn = streamAlert &&
                JPushNotificationUtils.isChannelEnabled() &&
                getActivity()?.let {
                    !JPushInterface.isPushStopped(it)
                } ?: false
        Logger2.d(LOG_TAG, "isOpenSubscribeMsg ${if (isOn) 1 else 0}")
        return if (isOn) 1 else 0  //返回 1=开启提醒  0=关闭提醒
    }

    /**
     * Unlike isOpenSubscribeMsg, only the order push channel state is checked; the saved setting
     * and the push-stopped flag are ignored.
     */
    @JavascriptInterface
    fun isNotificationEnabled(): Int {
        val isOn = JPushNotificationUtils.isOrderJPushChannelEnable(AppContextHolder.getContext())
        return if (isOn) 1 else 0  //返回 1=开启提醒  0=关闭提醒
    }

    /**
     * Both downloading and opening are left to FileDownloadHelper; a null URL is passed through
     * unchanged, and nothing happens without an activity.
     */
    @JavascriptInterface
    fun fileDownloadAction(downloadUrl: String?) {
        getActivity()?.let { activity ->
            FileDownloadHelper.downloadAndOpen(activity, downloadUrl)
        }

    }

    /**
     * Uses the application context, so it needs no live activity or fragment.
     */
    @JavascriptInterface
    fun goToAppNotificationSettings() {
        JPushInterface.goToAppNotificationSettings(AppContextHolder.getContext())
    }

    /**
     * 设置消息订阅
     */
    @JavascriptInterface
    fun setOpenSubscribeMsg(type: String?) {
        // Runs only for a BaseWebViewFragment; on a TBS fragment the cast fails and the call does
        // nothing. The current state is recomputed on each call as "channel enabled and push not
        // stopped".
        Logger2.d(LOG_TAG, "setOpenSubscribeMsg isOpen = $type")
        val fragment = getFragment() as? BaseWebViewFragment<*, *>
        fragment?.lifecycleScope?.launch {
            val jPushStop = JPushInterface.isPushStopped(AppContextHolder.getContext())
            val isOpen = JPushNotificationUtils.isChannelEnabled() && !jPushStop
            // "0" stops push only if it is currently on. "1" resumes push if it is off, then opens
            // system settings if the channel itself is still disabled. Example: channel disabled
            // and push running gives isOpen false, so resumePush runs and then settings open. Any
            // other value is ignored.
            when (type) {
                "0" -> {
                    if (isOpen) {
                        JPushInterface.stopPush(AppContextHolder.getContext())
                    }
                }

                "1" -> {
                    if (!isOpen) {
                        JPushInterface.resumePush(AppContextHolder.getContext())
                    }
                    if (!JPushNotificationUtils.isChannelEnabled()) {
                        // 前往系统的通知设置界面
                        JPushInterface.goToAppNotificationSettings(
                            AppContextHolder.getContext()
                        )
                    }
                }
            }
        }
    }


    /**
     * Logout is handed to IntentUtils with the current activity; without an activity nothing
     * happens.
     */
    @JavascriptInterface
    fun logoutApp() {
        Logger2.d(LOG_TAG, "logoutApp")
        getActivity()?.let {
            IntentUtils.logout(it)
        }
    }

    /**
     * 分享链接到微信
     */
    @JavascriptInterface
    fun doShareUrl2WeChat(json: String?) {
        // Parses the page's share payload with Gson. A null argument becomes an empty string, and
        // parse and cast failures are caught, so an empty or malformed payload leaves obj null and
        // ends in the empty-link toast instead of an exception.
        Logger2.d(LOG_TAG, "doShareUrl2WeChat json = $json")
        var obj: H5ShareUrl2WeChatBean? = null
        try {
            obj = GsonUtils.gson.fromJson<Any>(
                json ?: "",
                DoShareUrlType().type
            ) as H5ShareUrl2WeChatBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bean = obj
        if (bean == null || bean.url.isNullOrEmpty()) {
            ToastHelper.showMessageIfNotNull("链接为空")
            return
        }
        val url: String = bean.url
        // The share runs in the activity's main-thread scope; title, description and thumbnail are
        // passed as parsed and may be null.
        getActivity()?.lifecycleScope?.launch {
            ShareUtils.shareWebpage(url, bean.title, bean.desc, bean.thumbUrl)
        }

    }

    /**
     * 分享图片到微信
     */
    @JavascriptInterface
    fun doShareImage2WeChat(json: String?) {
        // Uses the same parsing and failure handling as doShareUrl2WeChat, but only imageUrl is
        // required and used, and the share is given the URL rather than image bytes.
        Logger2.d(LOG_TAG, "doShareImage2WeChat json = $json")
        var obj: H5ShareImage2WeChatBean? = null
        try {
            obj = GsonUtils.gson.fromJson<Any>(
                json ?: "",
                DoShareImageType().type
            ) as H5ShareImage2WeChatBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bean = obj
        if (bean == null || bean.imageUrl.isNullOrEmpty()) {
            ToastHelper.showMessageIfNotNull("图片链接为空")
            return
        }

        val imageUrl: String = bean.imageUrl
        getActivity()?.lifecycleScope?.launch {
            ShareUtils.shareImageUrl(imageUrl)
        }

    }

    /**
     * Stores the agent's encrypted id and then asks for the agent center through the shared tab
     * event code. Empty input, unreadable JSON or a missing encryptedUid returns silently before
     * anything is saved, so a failed call leaves the previously stored id in place.
     */
    @JavascriptInterface
    fun Go2AgentCenter(params: String?) {
        Logger2.d(LOG_TAG, "Go2AgentCenter text = $params")
        if (params.isNullOrEmpty()) {
            return
        }
        var obj: JsGo2AgentCenterBean? = null
        try {
            obj = GsonUtils.gson.fromJson<Any>(
                params,
                Go2AgentCenterType().type
            ) as JsGo2AgentCenterBean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val bean = obj
        if (bean == null || bean.encryptedUid.isNullOrEmpty()) {
            return
        }

        VzanSPUtils.setAgentEncryId(bean.encryptedUid)

        getActivity()?.run {
            lifecycleScope.launch {
                EventHelper.post(MessageEvent(655377, "middle_native_to_agent_center"))
            }
        }
    }

    /**
     * Same as jumpToAgentApplyAction: the URL opens in the topic live activity from the main
     * thread, and a null URL is ignored.
     */
    @JavascriptInterface
    fun jumpToAgentAction(url: String?) {
        Logger2.d(LOG_TAG, "jumpToAgentAction url = $url")
        getActivity()?.let { activity ->
            activity.lifecycleScope.launch {
                url?.let {
                    IntentUtils.startH5TopicLiveActivity(activity, it)
                }
            }
        }
    }

    @JavascriptInterface
    fun jumpToAgentApplyAction(url: String?) {
        Logger2.d(LOG_TAG, "jumpToAgentApplyAction url = $url")
        getActivity()?.let { activity ->
            activity.lifecycleScope.launch {
                url?.let {
                    IntentUtils.startH5TopicLiveActivity(activity, it)
                }
            }
        }
    }

    /**
     * Launches Alipay with a payment link. Empty input returns at once. Without Alipay installed,
     * the download page opens in an in-app web activity, a toast explains why, and the payment
     * link is not used.
     */
    @JavascriptInterface
    fun jumpToAliPayByMiniProgram(prePayTn: String?) {
        Logger2.d(LOG_TAG, "jumpToAliPayByMiniProgram prePayTn = $prePayTn")
        if (prePayTn.isNullOrEmpty()) {
            return
        }

        if (!WebViewConfig.isAlipayInstalled(AppContextHolder.getContext())) {
            getActivity()?.let {
                IntentUtils.startH5TopicLiveActivity(it, "https://d.alipay.com")
            }
            // A new scope on the main dispatcher, not tied to any lifecycle, so that the toast is
            // shown from the main thread instead of the bridge thread.
            CoroutineScope(Dispatchers.Main).launch {
                ToastHelper.showMessageIfNotNull("您尚未安装支付宝客户端，请先安装支付宝")
            }
            return
        }

        // Makes sure the link carries a thirdPartSchema parameter that starts with the fixed
        // scheme prefix. For "tn=9&thirdPartSchema=back" the prefix is inserted right after the
        // '=', so the value becomes the prefix followed by "back". For "tn=9" the text
        // "&thirdPartSchema=" plus the prefix is appended. replace affects every occurrence, and a
        // parameter that follows "?" instead of "&" takes the append branch.
        var prePayTnStr = prePayTn
        if (prePayTn.contains("&thirdPartSchema=")) {
            prePayTnStr = prePayTn.replace(
                "&thirdPartSchema=",
                "&thirdPartSchema=demoapp://"
            )
        } else {
            prePayTnStr = "$prePayTn&thirdPartSchema=demoapp://"
        }

        getActivity()?.startActivity(Intent("android.intent.action.VIEW", prePayTnStr.toUri()))
        Logger2.d(LOG_TAG, "jumpToAliPayByMiniProgram prePayTn: $prePayTnStr")

    }

    /**
     * Follows the same flow as jumpToAliPayByMiniProgram, but the link and an order id arrive
     * together in a JSON object. A null argument does nothing, and a non-JSON string throws from
     * the JSONObject constructor.
     */
    @SuppressLint("UnsafeImplicitIntentLaunch")
    @JavascriptInterface
    fun jumpToAliPayByMiniProgramExt(params: String?) {
        Logger2.d(LOG_TAG, "jumpToAliPayByMiniProgramExt params = $params")
        if (params != null) {
            val obj = JSONObject(params)
            val prePayTn = obj.optString("prePayTn")
            val orderId = obj.optString("orderId")

            if (prePayTn.isNullOrEmpty()) {
                return
            }

            if (!WebViewConfig.isAlipayInstalled(AppContextHolder.getContext())) {
                getActivity()?.let {
                    IntentUtils.startH5TopicLiveActivity(it, "https://d.alipay.com")
                }
                CoroutineScope(Dispatchers.Main).launch {
                    ToastHelper.showMessageIfNotNull("您尚未安装支付宝客户端，请先安装支付宝")
                }
                return
            }

            // Stored only after the Alipay check passes, so a call that stops because Alipay is
            // missing leaves the previously stored order id unchanged.
            WebViewConfig.orderId = orderId

            var prePayTnStr = prePayTn
            if (prePayTn.contains("&thirdPartSchema=")) {
                prePayTnStr = prePayTn.replace(
                    "&thirdPartSchema=",
                    "&thirdPartSchema=demoapp://"
                )
            } else {
                prePayTnStr = "$prePayTn&thirdPartSchema=demoapp://"
            }


            val intent  = Intent("android.intent.action.VIEW", prePayTnStr.toUri())
            getActivity()?.startActivity(intent)
            Logger2.d(
                LOG_TAG,
                "jumpToAliPayByMiniProgramExt orderId: $orderId, prePayTn: $prePayTnStr",
            )
        }


    }

    /**
     * 拉起微信小程序
     */
    @JavascriptInterface
    fun jumpToMiniProgramPay(params: String?) {
        // Launches a WeChat mini program named by username and path. miniprogramType falls back to
        // 0 when absent, extData is always empty, and the order id is stored before sending. There
        // is no install or version check here, unlike nativeWeChatPay, and the result of sendReq
        // is not looked at.
        Logger2.d(LOG_TAG, "jumpToMiniProgramPay params = $params")
        if (params == null) return
        val obj = JSONObject(params)

        val username: String = obj.optString("username")
        val path: String = obj.optString("path")
        val miniprogramType: Int = obj.optInt("miniprogramType", 0)
        WebViewConfig.orderId = obj.optString("orderId")
        val api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req().apply {
            this.userName = username
            this.path = path
            this.miniprogramType = miniprogramType
            this.extData = ""
        }
        api.sendReq(req)
    }

    /**
     * Takes separate arguments instead of JSON. The parameters are non-null Kotlin types, so a
     * null from script fails Kotlin's parameter check before the body runs. The request is sent
     * only when WeChat is installed.
     */
    @JavascriptInterface
    fun jumpWxApplet(userName: String, path: String, universalLink: String, miniprogramType: Int) {
        val api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID")
        if (api.isWXAppInstalled) {
            val req = WXLaunchMiniProgram.Req().apply {
                this.userName = userName
                this.path = path
                this.miniprogramType = miniprogramType
            }
            api.sendReq(req)
        } else if (!"demoappProd".contains("Prod")) {
            // 仅非 Prod 渠道提示
            getActivity()?.lifecycleScope?.launch {
                ToastHelper.showMessageIfNotNull("您尚未安装微信客户端，请先安装微信")
            }
        }
    }

    /**
     * 拉起微信小程序
     */
    @JavascriptInterface
    fun toWebChatMiniProgram(params: String?) {
        // Same as jumpToMiniProgramPay, except that the page's extData is forwarded and no order
        // id is stored; the log line reuses the other method's name.
        Logger2.d(LOG_TAG, "jumpToMiniProgramPay params = $params")
        if (params == null) {
            return
        }
        val obj = JSONObject(params)

        val username: String = obj.optString("username")
        val path: String = obj.optString("path")
        val extData: String = obj.optString("extData")
        val miniprogramType: Int = obj.optInt("miniprogramType", 0)

        val api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID")

        val req = WXLaunchMiniProgram.Req().apply {
            this.userName = username
            this.path = path
            this.miniprogramType = miniprogramType
            this.extData = extData
        }

        api.sendReq(req)
    }

    /**
     * Opens the task center. Empty input and repeated taps within ClickGuard's interval return
     * early. A payload that fails to parse does not stop the call, and the task center still opens
     * with default extras.
     */
    @JavascriptInterface
    fun toQuavomexUIPage(json: String?) {
        Logger2.d(LOG_TAG, "toQuavomexUIPage json = $json")
        if (json == null || json.isEmpty()){
            return
        }
        if (ClickGuard.isFastClick()) {
            return
        }

        var obj: H52QuavomexPageUIBean? = null
        try {
            obj = GsonUtils.gson.fromJson<Any>(
                json,
                ToQuavomexType().type
            ) as H52QuavomexPageUIBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bean = obj
        getActivity()?.let { activity ->
            activity.lifecycleScope.launch {
                val mBaseAExtra = BaseAExtraBean()
                // Each field is copied only when present and non-empty. When bean is null, bean?.x
                // is null and isNullOrEmpty is true, so the field keeps BaseAExtraBean's default.
                if (!bean?.fromSourceCode.isNullOrEmpty()) {
                    mBaseAExtra.sourceCode = bean?.fromSourceCode
                }
                if (!bean?.bizCode.isNullOrEmpty()) {
                    mBaseAExtra.setBizCode(bean?.bizCode)
                }
                if (!bean?.taskScore.isNullOrEmpty()) {
                    mBaseAExtra.setTaskScore(bean?.taskScore)
                }
                if (!bean?.taskType.isNullOrEmpty()) {
                    mBaseAExtra.setTaskType(bean?.taskType)
                }
                if (!bean?.actId.isNullOrEmpty()) {
                    mBaseAExtra.setActId(bean?.actId)
                }
                AInitHelper.taskCenterUtil(activity, mBaseAExtra)
            }
        }
    }

    /**
     * 微信授权
     */
    @JavascriptInterface
    fun wxAuthFn() {
        // Shows the WeChat authorization prompt through WechatAuthDialog.checkLogin and reloads
        // the page when that call returns true. Repeated fast taps are dropped before anything is
        // built.
        Logger2.d(LOG_TAG, "wxAuthFn")
        if (ClickGuard.isFastClick()) {
            return
        }

        getActivity()?.lifecycleScope?.launch {
            val highlightText = StringResolver.getString(AppResources.string.h5_wechat_authorization_tip_content_highlight)
            val highlightTextColor =
                ColorResolver.getColor(AppResources.color.login_phone_wechat_authorization_tip_content_highlight_text_color)
            // The lazy delegate is read when tipContent is passed to checkLogin, so the span is
            // built at that point, once per call.
            val tipContent by lazy {
                val builder = SpannableStringBuilder(StringResolver.getString(AppResources.string.h5_wechat_authorization_tip_content))
                // 高亮文字在提示内容中的位置，找不到时不做高亮
                val index = builder.indexOf(highlightText)
                // With content "abcXYZ" and highlight "XYZ", index is 3 and the colour covers 3 to
                // 6; if the highlight is absent, start and stop are both 0, an empty range.
                val start = if (index < 0) 0 else index
                val stop = if (index >= 0) index + highlightText.length else 0
                SpanHelper.setColorSpan(builder, highlightTextColor, start, stop)
                builder
            }
            val isFirstJump =
                WechatAuthDialog.checkLogin(tipContent)
            if (isFirstJump) {
                // Only pages that implement ReloadablePage are reloaded; for any other fragment a
                // true result has no effect.
                val page = getFragment() as? ReloadablePage
                page?.reloadPage("")
            }
        }

    }

    /**
     * Opens WeChat's merchant transfer view. Nothing runs while the activity is finishing. A
     * payload that Gson cannot read, or one without mchId, shows a toast and stops.
     */
    @JavascriptInterface
    fun wxNativeBridge(msg: String?) {
        Logger2.d(LOG_TAG, "wxNativeBridge msg = $msg")
        if (getActivity()?.isFinishing == true) return
        var obj: MerchantTransferDataBean? = null
        try {
            obj = GsonUtils.gson.fromJson<Any>(
                msg ?: "",
                WxNativeBridgeType().type
            ) as MerchantTransferDataBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bean = obj
        if (bean == null || bean.mchId.isNullOrEmpty()) {
            ToastHelper.showMessageIfNotNull("操作失败,mchId为空！")
            return
        }

        // A null cached API counts as support level 0, so it fails this test and shows the version
        // toast rather than any installation message.
        if ((mWeChatAPI?.wxAppSupportAPI ?: 0) < 620889344) {
            ToastHelper.showMessageIfNotNull("微信版本过低！")
            return
        }
        mWeChatAPI?.let { api ->
            val req = WXOpenBusinessView.Req()
            req.businessType = "requestMerchantTransfer"
            // Only the package value is URI-encoded; mchId and appId go in as given. For mchId
            // "m1", appId "a1" and package "x=1&y", the query is
            // "mchId=m1&appId=a1&package=x%3D1%26y".
            val extData =
                "mchId=" + bean.mchId + "&appId=" + bean.appId + "&package=" + Uri.encode(bean.`package`)
            req.query = extData
            api.sendReq(req)
        }
    }

    /**
     * Guarded against rapid repeats and against a finishing activity; the return inside let leaves
     * the whole method.
     */
    @JavascriptInterface
    fun openShortVideo() {
        Logger2.d(LOG_TAG, "openShortVideo")
        if (ClickGuard.isFastClick()) {
            return
        }

        getActivity()?.let { activity ->
            if (activity.isFinishing) {
                return
            }

            activity.lifecycleScope.launch {
                activity.startActivity(Intent(activity, PlayShortVideoActivitry::class.java))
            }
        }
    }

    /**
     * Behaves like goBack. Outside HomeActivity it pops the fragment back stack when it holds more
     * than one entry and otherwise finishes the activity; inside HomeActivity it moves the web
     * history back one step. Example: two back-stack entries means one is popped, while one or
     * none means the activity finishes.
     */
    @JavascriptInterface
    fun closeShortVideoFullter() {
        Logger2.d(LOG_TAG, "closeShortVideoFullter")

        getActivity()?.lifecycleScope?.launch {
            val context = getActivity() as? HomeActivity ?: run {
                getActivity()?.let {
                    val mFragmentManager = it.supportFragmentManager
                    val backStackEntryCount = mFragmentManager.backStackEntryCount
                    if (backStackEntryCount > 1) {
                        mFragmentManager.popBackStack()
                    } else {
                        getActivity()?.finish()
                    }
                }
                return@launch
            }

            getWebViewHelper()?.back()
            getWebView()?.goBack()
        }

    }

    /**
     * Chooses the scan flow from the region in the page's JSON. The region is saved to the view
     * model first, even when null, because mScanAuthLauncher reads it back when the scan returns.
     */
    @JavascriptInterface
    fun scanHomeQrCode(json: String) {
        Logger2.d(LOG_TAG, "scanHomeQrCode$json")
        var obj: ScanHomeQrCodeBean? = null
        try {
            obj = GsonUtils.gson.fromJson<Any>(
                json,
                ScanHomeQrCodeType().type
            ) as ScanHomeQrCodeBean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        getViewModel()?.saveScanRegion(obj?.region)

        // Region "101" takes the generic scan, whose text goes back to the page through
        // scanQRCodeCallback. Every other region, including a missing one, goes through the camera
        // request below to mScanAuthLauncher. With a null region, that scan's result is then
        // dropped because the launcher needs a saved region.
        if (obj?.region == "101") {
            requestCameraPermission()
            return
        }

        getFragment()?.lifecycleScope?.launch(Dispatchers.Main) {
            val activity = getActivity() ?: return@launch
            PermissionBuilder.with(activity)
                .permission("android.permission.CAMERA")
                .rationale(PermissionRationale(AppResources.string.base_web_scan_permission_request))
                .request { _, allGranted ->
                    if (!allGranted) {
                        return@request
                    }
                    mScanAuthLauncher.launch(IntentUtils.startQRCodeScan(activity))
                }
        }
    }

    /**
     * Starts the generic scan from the fragment's main-thread scope, so the request is skipped
     * once the fragment is destroyed.
     */
    @JavascriptInterface
    fun scanQrCode() {
        Logger2.d(LOG_TAG, "scanQrCode")

        getFragment()?.lifecycleScope?.launch(Dispatchers.Main) {
            requestCameraPermission()
        }
    }

    /**
     * 保存图片base64
     */
    @RequiresApi(26)
    @JavascriptInterface
    fun saveImageBase64(data: String?) {
        // Saves an image given as base64 text once storage permission is granted. A denial ends
        // silently. Null data shows a toast, and so does an exception from the saver, in which
        // case the toast includes the exception text.
        Logger2.d(LOG_TAG, "saveImageBase64 data = $data")

        getActivity()?.let { activity ->
            PermissionBuilder.with(activity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(PermissionRationale(AppResources.string.writePermission_permission_request))
                .request { _, allGranted ->
                    if (!allGranted) {
                        return@request
                    }
                    if (data != null) {
                        try {
                            ImageSaver.saveBase64Image(activity, data)
                        } catch (e: Exception) {
                            ToastHelper.showMessageIfNotNull("图片数据异常${e}")
                        }
                    } else {
                        ToastHelper.showMessageIfNotNull("图片数据异常")
                    }
                }
        }
    }

    /**
     * 保存图片链接
     */
    @JavascriptInterface
    fun saveImageUrl(url: String?) {
        // Uses the same permission gate as saveImageBase64; downloading and saving are left to
        // ImageSaver, and a null URL does nothing after a grant.
        Logger2.d(LOG_TAG, "saveImageUrl url = $url")

        getActivity()?.let { activity ->
            PermissionBuilder.with(activity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(PermissionRationale(AppResources.string.writePermission_permission_request))
                .request { _, allGranted ->
                    if (!allGranted) {
                        return@request
                    }
                    url?.let {
                        ImageSaver.saveImageFromUrl(getActivity()!!, url)
                    }
                }
        }
    }

    /**
     * 保存token
     */
    @JavascriptInterface
    fun saveToken(token: String?) {
        // A null token is ignored and any stored token stays as it was; cleanToken is the only way
        // to clear it.
        token ?: return
        VzanSPUtils.setH5Token(token)
    }

    /**
     * 清除token
     */
    @JavascriptInterface
    fun cleanToken() {
        // Clears by writing an empty string into the same stored slot that saveToken uses.
        VzanSPUtils.setH5Token("")
    }

    /**
     * 保存zbid
     */
    @JavascriptInterface
    fun saveZbid(zbid: String?) {
        // Follows the same pattern as the token pair: null is ignored here, and cleanZbid
        // overwrites with an empty string. switchZBID writes the same value but also rejects blank
        // ids.
        Logger2.d(LOG_TAG, "saveZbid")
        zbid ?: return
        VzanSPUtils.setH5ZbId(zbid)
    }

    /**
     * 清除zbid
     */
    @JavascriptInterface
    fun cleanZbid() {
        VzanSPUtils.setH5ZbId("")
    }

    /**
     * 切换账户
     */
    @JavascriptInterface
    fun switchAccount(params: String?) {
        // Reads cookieVal from the page's JSON, an empty string if absent, and lets the view model
        // switch accounts in the fragment's scope. Null input does nothing; non-JSON input throws
        // from JSONObject before anything is launched.
        Logger2.d(LOG_TAG, "switchAccount")
        if (params != null) {
            val obj = JSONObject(params)
            val cookieVal = obj.optString("cookieVal")
            this@NewAndroidInterface.getFragment()?.lifecycleScope?.launch {
                getViewModel()?.switchAccount(cookieVal)
            }
        }
    }

    /**
     * 切换直播间
     */
    @JavascriptInterface
    fun switchZBID(id: String?) {
        // Blank or null ids are rejected, unlike saveZbid, which stores any non-null value.
        Logger2.d(LOG_TAG, "id = $id")
        if (id.isNullOrBlank()) {
            return
        }
        getActivity()?.lifecycleScope?.launch {
            VzanSPUtils.setH5ZbId(id)
        }
    }

    @JavascriptInterface
    fun cleanEncryptedUid() {
        Logger2.d(LOG_TAG, "cleanEncryptedUid")
        // Runs in a fixed order: clear the stored encrypted id, remove Authorization from the
        // page's local storage on whichever web view is present, post the event, and finish the
        // activity last.
        CoroutineScope(Dispatchers.Main).launch {
            VzanSPUtils.setAgentEncryId("")
            getWebViewHelper()?.webCreator?.webView?.deleteLocalStorageKey("Authorization")
            getWebView()?.evaluateJavascript("localStorage.removeItem('Authorization');", null)
            EventHelper.post(MessageEvent(655366, null))
            getActivity()?.finish()
        }
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    fun getStatusBarHeight(): Int {
        // Returns the status bar height in dp. 35 is returned when there is no activity, or when
        // measuring or converting throws; that exception is swallowed without logging.
        Logger2.d(LOG_TAG, "getStatusBarHeight")
        var stateBarDefaultHeight = 35
        try {
            getActivity()?.let {
                stateBarDefaultHeight = StatusBarUtil.pxToDp(
                    AppContextHolder.getContext(),
                    StatusBarUtil.getStatusBarHeight(it)
                )
            }
        } catch (e: Exception) {
        }
        Logger2.d(LOG_TAG, "getStatusBarHeight height = $stateBarDefaultHeight")
        return stateBarDefaultHeight  //返回dp单位的高度
    }

    /**
     * 获取底部虚拟按键高度
     */
    @JavascriptInterface
    fun getNavigationBarHeight(): Int {
        // Looks up the platform's navigation_bar_height dimen by name; getIdentifier returns 0
        // when no such resource exists, which gives a height of 0. The inner return exits with the
        // converted value directly, and any exception is logged and answered with 0.
        return try {
            val context = AppContextHolder.getContext()
            val resources = context.resources

            // 动态获取 dimen 资源 ID
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")

            val height = if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                0  // 默认高度为 0
            }

            Logger2.d(LOG_TAG, "getNavigationBarHeight height = $height")
            return StatusBarUtil.pxToDp(context, height) // 转换为 dp
        } catch (e: Exception) {
            Logger2.e(LOG_TAG, "getNavigationBarHeight err = ${e.message}")
            e.printStackTrace()
            0
        }
    }

    /**
     * Sends a synthetic tap to the web view, reports an upload event, then calls the page's
     * _clickFirstPlay. A null msg does nothing; a msg that is not a JSON object throws
     * JSONException, as the annotation declares, before anything is launched.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun appclickEvent(msg: String?) {
        Logger2.d(LOG_TAG, "appclickEvent msg = $msg")
        if (msg != null) {
            val b = JSONObject(msg)
            b.optString("x")
            b.optString("y")
            getActivity()?.lifecycleScope?.launch {
                // The tap lands at the fixed view-local point (-10, -10), above and to the left of
                // the web view's top-left corner.
                simulateClick(x = -10f, y = -10f)
                Logger2.e("H5Log","_clickFirstPlay")
                try {
                    LogUploadInfoUtils.uploadInfo(
                        7100, "0",
                        0L,
                        "&event=_clickFirstPlay"
                    )
                } catch (e: java.lang.Exception) {

                }
                getWebViewHelper()?.jsAccessEntrace?.quickCallJs("_clickFirstPlay")
                getWebView()?.evaluateJavascript("javascript:_clickFirstPlay()", null)
            }
        }

    }

    /**
     * Opens prePayTn as given in whatever app handles it, without the thirdPartSchema rewriting
     * done by the other Alipay paths. Installation is not checked beforehand; instead,
     * ActivityNotFoundException is caught, logged and answered with the not-installed toast.
     */
    @JavascriptInterface
    fun jumpAlipay(prePayTn: String?) {
        if (prePayTn.isNullOrEmpty()) return
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val uri = Uri.parse(prePayTn)
        intent.data = uri
        try {
            getActivity()?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger2.e(LOG_TAG, "lakala-jumpAlipay error = ${e.message}")
            getActivity()?.lifecycleScope?.launch {
                ToastHelper.showMessageIfNotNull("您尚未安装支付宝客户端，请先安装支付宝")
            }
            return
        }
        Logger2.d(LOG_TAG, "lakala-jumpAlipay prePayTn: $uri")
        if (!"demoappProd".contains("Prod")){
            // 仅非 Prod 渠道提示
            getActivity()?.lifecycleScope?.launch {
                ToastHelper.showMessageIfNotNull("跳转支付宝")
            }
        }
    }

    /**
     * 自定义直播间跳转
     */
    @JavascriptInterface
    fun startCostomLivePage(link: String?) {
        // Blocked with a toast in teen mode before the link is examined. Unlike
        // startTopicLivePage, the link first goes through WebViewConfig.replaceforceH5PlayParam. A
        // missing activity or null link ends the call silently.
        if (TeenModeManager.isTopicHidden()) {
            ToastHelper.showMessageIfNotNull("当前处于青少年模式下，请勿查看敏感内容")
            return
        }
        Logger2.d(LOG_TAG, "startTopicLivePage topicUrl = $link")
        val activity = getActivity() ?: return
        var url = link ?: return
        url = WebViewConfig.replaceforceH5PlayParam(url)
        Logger2.d(LOG_TAG, "startCostomLivePage topicUrl = $url")

        IntentUtils.startH5TopicLiveActivity(activity, url)
    }

    /**
     * Asks for camera permission first, then starts the scan whose result mScanTopicLauncher sends
     * to the view model; a denial ends silently.
     */
    @JavascriptInterface
    fun onScanCodeTopic() {
        Logger2.d(LOG_TAG, "onScanCodeTopic")
        getActivity()?.let { activity ->
            activity.lifecycleScope.launch {
                PermissionBuilder.with(activity)
                    .permission("android.permission.CAMERA")
                    .rationale(PermissionRationale(AppResources.string.base_web_scan_permission_request))
                    .request { _, allGranted ->
                        if (!allGranted) {
                            return@request
                        }
                        mScanTopicLauncher.launch(IntentUtils.startQRCodeScan(activity))
                    }
            }
        }
    }

    /**
     * The subscription itself is left to the view model and runs in the activity's scope.
     */
    @JavascriptInterface
    fun onTopicSubscribe() {
        Logger2.d(LOG_TAG, "onTopicSubscribe")

        getActivity()?.lifecycleScope?.launch {
            getViewModel()?.subscribeTopic()
        }
    }

    /**
     * Has the same teen-mode gate and destination as startTopicLivePage; here the null URL check
     * comes after the activity lookup.
     */
    @JavascriptInterface
    fun openUrlPage(url: String?) {
        if (TeenModeManager.isTopicHidden()) {
            ToastHelper.showMessageIfNotNull("当前处于青少年模式下，请勿查看敏感内容")
            return
        }
        Logger2.d(LOG_TAG, "startTopicLivePage topicUrl = $url")
        val activity = getActivity() ?: return
        url?.let {
            IntentUtils.startH5TopicLiveActivity(activity, it)
        }
    }

    /**
     * Same as onScanCodeTopic, but the result goes to mScanBindLauncher, and the activity is read
     * again inside the coroutine so a destroyed activity ends it.
     */
    @JavascriptInterface
    fun onScanCodeBind() {
        Logger2.d(LOG_TAG, "onScanCodeBind")

        getActivity()?.lifecycleScope?.launch {
            val activity = getActivity() ?: return@launch
            PermissionBuilder.with(activity)
                .permission("android.permission.CAMERA")
                .rationale(PermissionRationale(AppResources.string.base_web_scan_permission_request))
                .request { _, allGranted ->
                    if (!allGranted) {
                        return@request
                    }
                    mScanBindLauncher.launch(IntentUtils.startQRCodeScan(activity))
                }
        }
    }

    /**
     * Saves the page-supplied region and then runs the camera permission and authorization scan,
     * as scanHomeQrCode does for regions other than "101", but without that shortcut.
     */
    @JavascriptInterface
    fun onScanCodeBindAgent(region: String, allowForced: Boolean?) {
        Logger2.d(LOG_TAG, "scanHomeQrCode")

        getViewModel()?.saveScanRegion(region)

        getFragment()?.lifecycleScope?.launch(Dispatchers.Main) {
            val activity = getActivity() ?: return@launch
            PermissionBuilder.with(activity)
                .permission("android.permission.CAMERA")
                .rationale(PermissionRationale(AppResources.string.base_web_scan_permission_request))
                .request { _, allGranted ->
                    if (!allGranted) return@request

                    mScanAuthLauncher.launch(IntentUtils.startQRCodeScan(activity))

                }
        }

    }

    @JavascriptInterface
    fun doShareBase64Image2WeChat(base64: String?) {
        Logger2.d(LOG_TAG, "doShareBase64Image2WeChat base64 = $base64")
        if (base64.isNullOrEmpty()) {
            ToastHelper.showMessageIfNotNull("图片为空")
            return
        }
        // Decoding runs on the IO dispatcher, and the result is switched back to Main for the
        // toast or the share.
        getActivity()?.lifecycleScope?.launch(Dispatchers.IO) {
            // A data URL ("data:image/png;base64,...") or the bare base64 text of the image.
            val bitmap = runCatching {
                // substringAfter returns the whole string when "base64," is absent, which is how
                // both input forms decode. Invalid base64 throws and is caught by runCatching, and
                // bytes that are not an image make decodeByteArray return null; both cases end in
                // the toast.
                val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }.getOrNull()
            withContext(Dispatchers.Main) {
                if (bitmap == null) {
                    ToastHelper.showMessageIfNotNull("图片数据异常")
                } else {
                    ShareUtils.shareBitmap(bitmap)
                }
            }
        }

    }

    /**
     * Reports installation only; unlike openWXApp, no version threshold is applied.
     */
    @JavascriptInterface
    fun isCanShareWeChat(): Boolean {
        val result = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID").isWXAppInstalled
        Logger2.d(LOG_TAG, "isCanShareWeChat result = $result")
        return result
    }

    /**
     * Asks the page to refresh by calling back its own refleshPageData function through whichever
     * bridge is present.
     */
    @JavascriptInterface
    fun refleshPageData() {
        Logger2.d(LOG_TAG, "refleshPageData")
        getWebViewHelper()?.jsAccessEntrace?.quickCallJs("refleshPageData")
        getWebView()?.let {
            it.evaluateJavascript("javascript:refleshPageData()", null)
        }
    }

    /**
     * Opens the link unchanged; startCostomLivePage is the variant that rewrites it first.
     */
    @JavascriptInterface
    fun startTopicLivePage(link: String?) {
        if (TeenModeManager.isTopicHidden()) {
            ToastHelper.showMessageIfNotNull("当前处于青少年模式下，请勿查看敏感内容")
            return
        }
        Logger2.d(LOG_TAG, "startTopicLivePage topicUrl = $link")
        val activity = getActivity() ?: return
        val url: String = link ?: return

        IntentUtils.startH5TopicLiveActivity(activity, url)
    }

    /**
     * 复制文本
     */
    @JavascriptInterface
    fun copyText(text: String?) {
        // Copies to the system clipboard and also stores the text through setH5TopicLive. A
        // failure in that extra store is swallowed, so it cannot turn a completed copy into an
        // error toast. SecurityException and IllegalStateException each get their own message, and
        // any other exception gets the generic retry message.
        Logger2.d(LOG_TAG, "copyText text = $text")
        if (text.isNullOrEmpty()) {
            ToastHelper.showMessageIfNotNull("无内容可复制")
            return
        }

        try {
            val clipboard = AppContextHolder.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as? ClipboardManager
            if (clipboard == null) {
                ToastHelper.showMessageIfNotNull("复制失败：剪贴板服务不可用")
                return
            }

            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
            try {
                VzanSPUtils.setH5TopicLive(text)
            } catch (e: Exception) {

            }

            ToastHelper.showMessageIfNotNull("复制成功.")

        }catch (e: SecurityException) {
            Logger2.e(LOG_TAG, "copyText SecurityException text = $text e = ${e.message}")
            ToastHelper.showMessageIfNotNull("复制失败：权限不足")
        } catch (e: IllegalStateException) {
            Logger2.e(LOG_TAG, "copyText IllegalStateException text = $text e = ${e.message}")
            ToastHelper.showMessageIfNotNull("复制失败：剪贴板状态异常")
        } catch (e: Exception) {
            Logger2.e(LOG_TAG, "copyText Exception text = $text e = ${e.message}")
            ToastHelper.showMessageIfNotNull("复制失败，请稍后重试")
        }
    }

    @JavascriptInterface
    fun orientationSet(orientation: String) {
        Logger2.log("dev->========orientationSet=======${orientation}")
        Companion.orientation = orientation
    }


    /**
     * Posts a different event code from the tab switches, with 0 as its data; the page supplies
     * nothing.
     */
    @JavascriptInterface
    fun h5ToBindProxySuccess(){
        Logger2.log("========H5绑定代理成功=======")
        EventHelper.post(MessageEvent(655378, 0))
    }


    /**
     * Does nothing in HomeActivity. Elsewhere it pops one fragment when the back stack holds more
     * than one entry and otherwise finishes the activity. Unlike goBack, it never walks the web
     * history.
     */
    @JavascriptInterface
    fun nativeBack(){
        Logger2.d(LOG_TAG, "nativeBack")

        getActivity()?.lifecycleScope?.launch {
            if (getActivity() is HomeActivity) {
                return@launch
            }

            getActivity()?.let {
                val mFragmentManager = it.supportFragmentManager
                val backStackEntryCount = mFragmentManager.backStackEntryCount
                if (backStackEntryCount > 1) {
                    mFragmentManager.popBackStack()
                } else {
                    getActivity()?.finish()
                }
            }
        }

    }

    /**
     * In HomeActivity the back step goes to the web history through both bridges. Any other
     * activity gets the back-stack handling described for closeShortVideoFullter, and the elvis
     * branch ends the coroutine there.
     */
    @JavascriptInterface
    fun goBack(){
        Logger2.d(LOG_TAG, "goBack")

        getActivity()?.lifecycleScope?.launch {
            val context = getActivity() as? HomeActivity ?: run {
                getActivity()?.let {
                    val mFragmentManager = it.supportFragmentManager
                    val backStackEntryCount = mFragmentManager.backStackEntryCount
                    if (backStackEntryCount > 1) {
                        mFragmentManager.popBackStack()
                    } else {
                        getActivity()?.finish()
                    }
                }
                return@launch
            }

            getWebViewHelper()?.back()
            getWebView()?.goBack()
        }
    }

    /**
     * Returns the stored JSON text. If reading throws, the page receives an empty JSON object. The
     * result itself is not logged, only the fact of the call.
     */
    @JavascriptInterface
    fun getCustomCookies(): String {
        Logger2.d(LOG_TAG, "getCustomCookies")

        return try {
            val result = VzanSPUtils.getCustomCookiesJson()
            Logger2.d(LOG_TAG, "getCustomCookies result")
            result
        } catch (e: Exception) {
            Logger2.e(LOG_TAG, "getCustomCookies 失败 e = ${e.message}")
            "{}"
        }
    }

    /**
     * addCustomCookies({"cookieVal":"abcdefg"})
     */
    @JavascriptInterface
    fun addCustomCookies(params: String?) {
        // Passes the raw page argument, null included, straight to storage; the comment above
        // shows the expected shape.
        Logger2.d(LOG_TAG, "addCustomCookies")
        VzanSPUtils.addCustomCookies(params)
    }


    /**
     * Requests Android permissions named by the page and reports the outcome to a page callback.
     * Nothing happens without an activity or with empty input. Every exception during parsing is
     * logged and swallowed, so a malformed request produces no callback.
     */
    @JavascriptInterface
    fun requestPermissions(json: String?) {
        Logger2.d(LOG_TAG, "requestPermissions json = $json")
        val activity = getActivity() ?: return

        if (json.isNullOrEmpty()) {
            return
        }

        // If the page double-encoded the object, sending it as a quoted JSON string with escaped
        // inner quotes, JSONTokener yields the inner String, which is then parsed. A quoted input
        // that tokenizes to anything other than a String is used as given.
        try {
            // 尝试手动解析JSON字符串（处理可能的转义问题）
            val cleanJson = if (json.startsWith("\"") && json.endsWith("\"")) {
                // 移除引号，尝试解析
                val jsonObj = JSONTokener(json).nextValue()
                if (jsonObj is String) {
                    jsonObj
                } else {
                    json
                }
            } else {
                json
            }

            val jsonObj = JSONObject(cleanJson)
            val permissionsArray = jsonObj.optJSONArray("permissions")
            val promptMessage = jsonObj.optString("promptMessage", "我们需要相关权限以提供服务")
            val callbackName = jsonObj.optString("callbackName")

            // 处理权限字符串列表
            val permissions: MutableList<String> = ArrayList()
            // permissions may be an array or a single string. A string such as "a,b" is split on
            // commas into "a" and "b", with each piece taken exactly as written. An empty list
            // stops with a toast before any request.
            if (permissionsArray != null) {
                for (i in 0 until permissionsArray.length()) {
                    val permission = permissionsArray.getString(i)
                    permissions.add(permission)
                }
            } else {
                // 如果不是数组，尝试获取单个权限字符串
                val singlePermission: String = jsonObj.optString("permissions")
                if (singlePermission.isNotEmpty()) {
                    // 如果是逗号分隔的字符串，分割它
                    permissions.addAll(singlePermission.split(","))
                }
            }

            // 检查权限列表是否为空
            if (permissions.isEmpty()) {
                ToastHelper.showMessageIfNotNull("权限列表为空")
                return
            }

            // The request runs on the main dispatcher. A denial shows promptMessage, or its
            // default text. When a callback is named, it receives "1" if every permission was
            // granted and "0" otherwise, through both bridges.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                PermissionBuilder.with(activity)
                    .permission(*permissions.toTypedArray())
                    .request { _, allGranted ->
                        if (!allGranted) {
                            ToastHelper.showMessageIfNotNull(promptMessage)
                        }
                        if (callbackName.isNotEmpty()) {
                            getWebViewHelper()?.jsAccessEntrace?.quickCallJs(callbackName, if (allGranted) "1" else "0")
                            getWebView()?.evaluateJavascript("javascript:$callbackName('${if (allGranted) "1" else "0"}')", null)
                        }
                    }
            }
        } catch (e: Exception) {
            Logger2.e(LOG_TAG, "requestPermissions error = ${e.message}")
        }

    }

    /**
     * Keeps the id in two places, the fragment's view model and persistent storage, and passes
     * null to both unchanged. cleanEncryptedUid clears only the stored copy.
     */
    @JavascriptInterface
    fun saveEncryptedUid(encryptedUid: String?) {
        Logger2.d(LOG_TAG, "saveEncryptedUid encryptedUid = $encryptedUid")
        getViewModel()?.saveEncryptedUid(encryptedUid)
        VzanSPUtils.setAgentEncryId(encryptedUid)
    }

    /**
     * Lets the page write to the native debug log; the message is not used for anything else.
     */
    @JavascriptInterface
    fun appLog(msg: String?) {
        Logger2.d(LOG_TAG, "appLog msg = $msg")
    }

    /**
     * Installation is checked with a fresh API instance and the version with the cached
     * mWeChatAPI. If the cached one is null, the version test fails and the version toast appears
     * even when WeChat is installed.
     */
    @JavascriptInterface
    fun openWXApp() {
        if (!WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID").isWXAppInstalled) {
            ToastHelper.showMessageIfNotNull("您还未安装微信客户端")
            return
        }
        if ((mWeChatAPI?.wxAppSupportAPI ?: 0) < 620889344) {
            ToastHelper.showMessageIfNotNull("微信版本过低！")
            return
        }
        mWeChatAPI?.openWXApp()
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. The final toast is reached when the number is null and also when there is no
     * activity, because only a started intent returns early.
     */
    @JavascriptInterface
    fun phoneCallAction(phoneNumber: String?) {
        Logger2.d(LOG_TAG, "phoneCallAction phoneNumber = $phoneNumber")
        if (phoneNumber != null) {
            val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:$phoneNumber"))
            getActivity()?.let {
                it.startActivity(intent)
                return
            }
        }
        ToastHelper.showMessageIfNotNull("电话号码不能为空")
    }

    /**
     * Forwards the page's flag to onWebUrlUpdated on the fragment, whichever of the two base types
     * it has; the value is passed as received, null included.
     */
    @JavascriptInterface
    fun titleShow(show: String?) {
        Logger2.log("======webview原生顶部title是否显====$show")
        getActivity()?.lifecycleScope?.launch(Dispatchers.Main) {
            (getFragment() as? BaseWebViewFragment<*, *>)?.onWebUrlUpdated(show)
            (getFragment() as? BaseTbsWebViewFragment<*, *>)?.onWebUrlUpdated(show)
        }
    }

    /**
     * Not exposed to script. Builds a down/up pair with identical timestamps and view-local
     * coordinates and metaState 0, then dispatches both synchronously to whichever web view
     * exists; with neither, nothing is dispatched. Both events come from MotionEvent's pool and
     * are recycled right after dispatch, so they must not be kept.
     */
    fun simulateClick(x: Float, y: Float) {
        Logger2.d(LOG_TAG, "simulateClick x = $x, y = $y")
        val target: ViewGroup = getWebView() ?: getWebViewHelper()?.webCreator?.webView ?: return

        val downTime = SystemClock.uptimeMillis()
        val eventTime = SystemClock.uptimeMillis()
        // 创建一个ACTION_DOWN事件
        val downEvent = MotionEvent.obtain(
            downTime,
            eventTime,
            MotionEvent.ACTION_DOWN,
            x,
            y,
            0
        )

        // 创建一个ACTION_UP事件来模拟点击的结束
        val upEvent = MotionEvent.obtain(
            downTime,
            eventTime,
            MotionEvent.ACTION_UP,
            x,
            y,
            0
        )

        // 将事件分发给WebView
        Logger2.d(LOG_TAG,"simulateClick dispatchTouchEvent 开始 x = $x, y = $y")
        target.dispatchTouchEvent(downEvent)
        target.dispatchTouchEvent(upEvent)
        Logger2.d(LOG_TAG,"simulateClick dispatchTouchEvent 结束 x = $x, y = $y")
        // 回收触摸事件
        downEvent.recycle()
        upEvent.recycle()
        Logger2.d(LOG_TAG,"simulateClick dispatchTouchEvent 完成 x = $x, y = $y")
    }

    /**
     * Not exposed to script. Runs the camera permission flow and, when everything is granted,
     * starts the generic scanner whose result mScanLauncher passes to the page; a denial ends
     * silently.
     */
    fun requestCameraPermission() {
        Logger2.d(LOG_TAG, "getJurisdiction")
        val activity = getActivity() ?: return

        PermissionBuilder.with(activity)
            .permission("android.permission.CAMERA")
            .rationale(PermissionRationale(AppResources.string.base_web_scan_permission_request))
            .request { _, allGranted ->
                if (!allGranted) {
                    return@request
                }
                //启动扫码界面
                mScanLauncher.launch(IntentUtils.startQRCodeScan(activity))
            }
    }

    /**
     * Builds the same highlighted prompt as wxAuthFn, but passes 1 and a callback to checkLogin.
     * When the callback delivers a code, the page receives it instead of being reloaded.
     */
    @JavascriptInterface
    fun onWeChatAuthorization() {
        if (ClickGuard.isFastClick()) {
            return
        }

        getActivity()?.lifecycleScope?.launch {
            val highlightText =
                StringResolver.getString(AppResources.string.h5_wechat_authorization_tip_content_highlight)
            val highlightTextColor =
                ColorResolver.getColor(AppResources.color.login_phone_wechat_authorization_tip_content_highlight_text_color)
            val tipContent by lazy {
                val builder = SpannableStringBuilder(StringResolver.getString(AppResources.string.h5_wechat_authorization_tip_content))
                // 高亮文字在提示内容中的位置，找不到时不做高亮
                val index = builder.indexOf(highlightText)
                val start = if (index < 0) 0 else index
                val stop = if (index >= 0) index + highlightText.length else 0
                SpanHelper.setColorSpan(builder, highlightTextColor, start, stop)
                builder
            }
            WechatAuthDialog.checkLogin(tipContent, 1) { wxCode ->
                Logger2.e("TAG", "获取到授权码")
                // The page receives {"code":"0","wxCode":<code>,"msg":""} as JSON text through
                // weChatAuthorizationCallback; on the TBS path the object text is placed inside
                // single quotes in the script.
                val jsonObject = JSONObject()
                jsonObject.put("code", "0")
                jsonObject.put("wxCode", wxCode)
                jsonObject.put("msg", "")
                getWebViewHelper()?.jsAccessEntrace?.quickCallJs("weChatAuthorizationCallback", jsonObject.toString())
                getWebView()?.evaluateJavascript("javascript:weChatAuthorizationCallback('$jsonObject')",null)
            }
        }
    }

    /**
     * Sends [req] to WeChat when it is installed and supports API level [minApi]; otherwise tells
     * the user why [label] cannot be done. Returns whether the request was handed to WeChat.
     */
    fun sendWxRequest(req: BaseReq, label: String, minApi: Int): Boolean {
        // Builds a new API instance on every call. The label is spliced into both failure
        // messages, and a false from sendReq is reported and then returned as is.
        val api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastHelper.showMessageIfNotNull("您还未安装微信客户端")
            return false
        }
        if (api.wxAppSupportAPI < minApi) {
            ToastHelper.showMessageIfNotNull("微信版本过低，无法$label")
            return false
        }
        val sent = api.sendReq(req)
        if (!sent) {
            ToastHelper.showMessageIfNotNull("${label}失败")
        }
        return sent
    }

    /**
     * Hands the URL to any app that can view it. A null URL gives an intent with no data, and a
     * URL that no app handles makes startActivity throw ActivityNotFoundException, which is not
     * caught here.
     */
    @JavascriptInterface
    fun openBrowser(url: String?) {
        Logger2.d(LOG_TAG, "openBrowser url = $url")
        val intent = Intent(Intent.ACTION_VIEW, url?.toUri())
        getActivity()?.startActivity(intent)
    }

    /**
     * Holds values shared by every instance: the log tag and the page-reported orientation.
     */
    companion object {
        const val LOG_TAG = "NewAndroidInterface ==>"

        /**
         * Written by orientationSet from the bridge thread; null until a page has reported a
         * value.
         */
        @Volatile
        var orientation: String? = null
    }

}


/**
 * Gson needs the full target type at runtime, and subclassing TypeToken captures it from the
 * superclass's type argument. Each parse above uses one of these, and the cast after fromJson
 * turns a null result into an exception that the surrounding try catches.
 */
private class Go2AgentCenterType : TypeToken<JsGo2AgentCenterBean>()

private class ScanHomeQrCodeType : TypeToken<ScanHomeQrCodeBean?>()
private class ToQuavomexType : TypeToken<H52QuavomexPageUIBean>()
private class WxNativeBridgeType : TypeToken<MerchantTransferDataBean?>()
private class DoShareImageType : TypeToken<H5ShareImage2WeChatBean?>()
private class DoShareUrlType : TypeToken<H5ShareUrl2WeChatBean?>()
