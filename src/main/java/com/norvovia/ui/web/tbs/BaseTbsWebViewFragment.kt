package com.norvovia.ui.web.tbs

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import appcontext.AppContextHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.WebErrorPageBinding
import com.norvovia.ui.web.NewAndroidInterface
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LogFileOutputUtils
import com.norvovia.utils.MemoryUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.BaseWebViewViewModel
import app.liveroom.notify.EventBus as EventBusUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.liveroom.notify.VzanSPUtils as SPUtils
import app.melrarix.ToastUtils
import app.dialog.DialogUtils
import app.servercache.SyteTiaUtils
import app.servercache.H5ResourceRequest
import app.servercache.ScrollChecker
import uirefresh.HomeIntent
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import viewext.ViewUtils
import jsbridge.DebugHelper
import app.download.NewAndroidJsBridge
import jsbridge.PerfInterface
import app.download.RequestLogger
import app.download.LingyeAdBridge
import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses must supply createWebView and getRefreshLayout. initData uses viewLifecycleOwner, so
 * it can only run once the fragment's view exists, and it pairs its EventBus registration with the
 * unregister in onDestroyView.
 */
abstract class BaseTbsWebViewFragment<VM : BaseViewModel, VB : ViewBinding> : BaseFragment<VM, VB>(),
    HomeIntent {
    /**
     * Set when the fragment instance is constructed. The perf messages in onPageFinished and
     * initWebView subtract this from the current time, so the reported milliseconds include
     * everything from construction onward.
     */
    private val createTime = System.currentTimeMillis()
    val logTag: String = "WebTBS===>"
    /**
     * The first lambda is true when the web content can still scroll up, meaning it is not at the
     * top. The second gives the content height, or 0 with no WebView. The same instance is updated
     * by page start, navigation, main-frame errors and touch-down, and it is exposed to pages as
     * "VzanPullRefresh".
     */
    private val touchHelper: ScrollChecker by lazy {
        ScrollChecker(
            {
                // Copied into a local because webView is a mutable property, and only a local can
                // be smart-cast after the null check.
                val webView = webView
                webView != null && webView.canScrollVertically(-1)
            },
            { webView?.contentHeight ?: 0 }
        )
    }

    /**
     * Inflated without a parent, and only on first access because it is lazy. The error handlers
     * write their text into this view through errorPageBinding.
     */
    private val placeholderView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.web_error_page, null)
    }

    /**
     * Binding over placeholderView; onErrorPage and onMainFrameError set its tvErrorInfo text.
     */
    private val errorPageBinding: WebErrorPageBinding by lazy {
        WebErrorPageBinding.bind(placeholderView)
    }

    //内部web
    var webView: WebView? = null

    //文件选择
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    //webview页面加载失败的链接
    private var lastErrorUrl: String? = null

    /**
     * Cancelled at the start of every loadUrl call.
     */
    private var loadJob: Job? = null

    //性能模式下注入的脚本
    private var configUrl: String? = null

    //下拉刷新控件
    abstract fun getRefreshLayout(): SmartRefreshLayout?

    val webViewModel: BaseWebViewViewModel by lazy {
        // ViewModelProvider(this) scopes the model to this fragment. The current url, originalUrl,
        // agentEncryId and the DNS retry counters kept there outlive the fragment's view.
        ViewModelProvider(this)[BaseWebViewViewModel::class.java]
    }
    /**
     * Created only when first used. In practice that happens through perfReporter, loadingView or
     * the DebugHelper text view.
     */
    private val perfLogFile: LogFileOutputUtils by lazy {
        DebugHelper.createLogger()
    }

    //性能收集
    private val perfReporter: PerfInterface by lazy {
        // Registered as the "PerfInterface" JavaScript object only when
        // DebugHelper.isPerfEnabled() is true during initWebView. onPageFinished and initWebView
        // also write timing lines through it.
        PerfInterface(this, perfLogFile)
    }

    //网络性能收集
    private val networkLogFile: LogFileOutputUtils by lazy {
        DebugHelper.createNetworkLogger()
    }

    //网络请求收集
    private val networkLogger: RequestLogger by lazy {
        // Like perfReporter, added to the page as "AndroidNetworkLogger" only in perf mode.
        RequestLogger(this, networkLogFile)
    }

    /**
     * Overlay placed above the web content by onCreateView. Its visibility follows
     * DebugHelper.isPerfEnabled() here and again on every onResume, so toggling perf mode shows up
     * after a resume.
     */
    private val loadingView: TextView by lazy {
        DebugHelper.createTextView(
            this,
            perfLogFile,
            networkLogFile
        ).apply {
            if (DebugHelper.isPerfEnabled()) {
                ViewUtils.show(this)
            } else {
                ViewUtils.hide(this)
            }
        }
    }

    /**
     * Exposed to pages as "android" in initWebView. onlyRefleshPageData also calls it from native
     * code.
     */
    val jsBridge: NewAndroidInterface by lazy { NewAndroidInterface(this) }

    /**
     * Baseline for logPerf. Like createTime it is taken at construction, so the two clocks differ
     * only by field initialisation order.
     */
    private val initTime = System.currentTimeMillis()

    /**
     * 页面地址变化时回调，传入页面域名
     */
    open fun onUrlChanged(url: String) {
        // 默认实现为空，子类可以重写此方法

    }

    // 日志中隐藏app_token的值
    private fun maskToken(cookie: String?): String? {
        // Replaces only the value up to the next ';'. For example, "a=1; app_token=xyz; b=2"
        // becomes "a=1; app_token=***; b=2". A null cookie string stays null.
        return cookie?.replace(Regex("app_token=[^;]*"), "app_token=***")
    }

    /**
     * Writes the identity, agent, app and custom cookies for url into the shared X5 CookieManager.
     * It returns a diagnostic string that callers log or upload, not the cookie header itself. A
     * null or empty url returns "" before the cookie store is touched.
     */
    private fun syncCookies(url: String?) : String {
        var sendCookie:String=""
        if (url.isNullOrEmpty()) return ""
        //激活WebView为活跃状态，能正常执行网页的响应
        CookieSyncManager.createInstance(requireActivity())
        val cookieManager = CookieManager.getInstance()
        //是否允许WebView使用Cookies
        cookieManager.setAcceptCookie(true)

        val sameDomainCookie: String
        val sb2 = StringBuilder()

        // The identity cookie value comes from the view model's agentEncryId when that is
        // non-empty, and from SPUtils.getEncryId() otherwise. For example, with key "k" and a
        // view-model id "A1", formatStr is "k=A1".
        val agentEncryId = webViewModel.agentEncryId
        val formatStr: String = if(agentEncryId.isNullOrEmpty()) {
            java.lang.String.format("%s=%s", SPUtils.getKey2(), SPUtils.getEncryId())
        } else {
            java.lang.String.format("%s=%s", SPUtils.getKey2(), webViewModel.agentEncryId)
        }

        sb2.append(formatStr)
        sameDomainCookie = sb2.toString()
        LogUtils.i("Cookie", sameDomainCookie)

        var urlDomain:String = ""
        // Uses the parsed host, or "" when the URL has none. With "" the domain attribute becomes
        // just "Domain=.".
        if (url?.let { Uri.parse(it) } != null) {
            urlDomain = url.let { Uri.parse(it) }?.host?:""
        }
        val sb3 = StringBuilder()

        val domainString = java.lang.String.format("Domain=.%s", urlDomain)
        sb3.append(formatStr)
        sb3.append(";")
        sb3.append(domainString)
        sb3.append(";")
        val pathString = "path=/"
        sb3.append(pathString)
        sb3.append(";")
        val expires = "expires=-1"
        sb3.append(expires)
        // The full string looks like "k=A1;Domain=.m.host.com;path=/;expires=-1". Each attribute
        // string is then also passed to setCookie on its own in a separate call.
        cookieManager.setCookie(url, sb3.toString())
        cookieManager.setCookie(url, domainString)
        cookieManager.setCookie(url, pathString)
        cookieManager.setCookie(url, expires)


        LogUtils.i(logTag, "agentEncryId=" + webViewModel.agentEncryId)
        LogUtils.i(logTag, "getAgentEncryId=" + SPUtils.getAgentEncryId())

        //代理人
        if ((agentEncryId?.isEmpty() != false) && !SPUtils.getAgentEncryId()
                .isNullOrEmpty()
        ) {
            // Reached when the view-model id is null or empty and a stored agent id exists. The
            // elif branch uses the view-model id. When neither exists, the last branch writes
            // "app_<key>=" with an empty value, which replaces any agent value set for this URL
            // earlier.
            cookieManager.setCookie(
                url,
                "app_${SPUtils.getKey2()}=${SPUtils.getAgentEncryId()}"
            )
        } else if (!webViewModel.agentEncryId.isNullOrEmpty()) {
            cookieManager.setCookie(
                url,
                "app_${SPUtils.getKey2()}=${webViewModel.agentEncryId}"
            )
        } else {
            cookieManager.setCookie(url, "app_${SPUtils.getKey2()}=")
        }

        //appId
        cookieManager.setCookie(url, "wxappid=YOUR_WECHAT_APP_ID")
        //包名
        cookieManager.setCookie(url, "packagename=" + AppContextHolder.getContext().packageName)
        //应用名
        cookieManager.setCookie(url, "appname=demoapp")
        // Each custom entry is written with path=/. Entries whose key or value is empty are
        // skipped, so they cannot clear an existing cookie.
        SPUtils.customCookiesFlow.value.forEach { item ->
            if(item.key.isNotEmpty() == true){
                if((item.value.isNotEmpty() == true)){
                    cookieManager.setCookie(url, "${item.key}=${item.value};path=/")
                    LogUtils.i(logTag,"同步自定义cookie: ${item.key}=${item.value}")
                }
            }
        }
        // Written after the custom cookies, so a custom entry with the same name is replaced by
        // these values.
        cookieManager.setCookie(url, "app_zbid=${SPUtils.getH5ZbId()}")
        cookieManager.setCookie(url, "app_token=${SPUtils.getH5Token()}")
        // The flush runs on AsyncTask's shared pool, so this method does not wait for it before
        // reading the cookie back on the next line.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            CookieManager.getInstance().flush()
        }
        val updateCookie=CookieManager.getInstance().getCookie(url)
        LogUtils.i(logTag, "updateCookie: ${maskToken(updateCookie)}")
        // Any exception from the upload is swallowed, so reporting cannot abort cookie sync or the
        // caller's page load.
        try {
            LogUploadInfoUtils.uploadInfo(
                7002,"0",0L,"&event=updateCookie&updateCookie=${maskToken(updateCookie)}&url=${url}"
            )
        }catch (e: Exception){
        }
        //unionid
        sb2.append(",${url}==" + SPUtils.getUnionId())
        //ua
        try {
            // Wrapped in try so that a missing or failing settings object only drops the UA part
            // of the diagnostic string.
            val userAgentString = webView?.settings?.userAgentString
            sb2.append(",UA：${userAgentString}")
        }catch (e: Exception){
        }
        val isX5Core= webView?.isX5Core?:false
        LogUtils.log("======TBS请求参数=========" + sb2+", isX5Core: $isX5Core,QbSdk:${QbSdk.isX5Core()}")
        // The result looks like "k=A1,<url>==<unionid>,UA：<ua>, isX5Core: true,QbSdk:true".
        // loadUrl and onPageStarted upload it as report 7001.
        sendCookie=sb2.toString()+", isX5Core: $isX5Core,QbSdk:${QbSdk.isX5Core()}"
        return sendCookie
    }

    /**
     * Receives the formatted console lines from onConsoleMessage. The default drops them.
     */
    open fun logConsole(text: String) {

    }

    /**
     * Called last in the client's onPageStarted. It tells touchHelper about the navigation and
     * ends any running pull-to-refresh animation, so overrides should call super to keep refresh
     * state right.
     */
    open fun onPageStartedHook(
        view: WebView,
        url: String?,
        favicon: Bitmap?
    ) {
        touchHelper.onNavigate(url)
        getRefreshLayout()?.finishRefresh()
    }

    /**
     * Called from onPageFinished. It evaluates the script that touchHelper builds for this url,
     * then ends the refresh animation as onPageStartedHook does.
     */
    open fun injectPageScripts(view: WebView?, url: String?) {
        view?.evaluateJavascript(touchHelper.buildKey(url), null)
        getRefreshLayout()?.finishRefresh()
    }

    fun openFileChooserIntent(acceptType: Array<String>? = null) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (acceptType != null && acceptType.isNotEmpty()) {
            // One flag serves both passes: first "some image and no video", then reset and reused
            // for "some video and no image".
            var crap = false
            for (s in acceptType) {
                if (s.contains("image")) {
                    crap = true
                    break
                }
            }
            if (crap) {
                for (s in acceptType) {
                    if (s.contains("video")) {
                        crap = false
                        break
                    }
                }
            }
            if (crap) {
                intent.type = "image/*"
                startActivityForResult(Intent.createChooser(intent, "选择图片"), 1)
                return
            }
            for (s in acceptType) {
                if (s.contains("video")) {
                    crap = true
                    break
                }
            }
            if (crap) {
                for (element in acceptType) {
                    if (element.contains("image")) {
                        crap = false
                        break
                    }
                }
            }

            if (crap) {
                intent.type = "video/*"
                startActivityForResult(
                    Intent.createChooser(intent, "选择视频"), 1
                )
                return
            }
            intent.type = "*/*"
            startActivityForResult(Intent.createChooser(intent, "选择文件"), 1)
        } else {
            intent.type = "*/*"
            startActivityForResult(Intent.createChooser(intent, "选择文件"), 1)
        }
    }

    /**
     * 创建webview的文件选择客户端
     */
    private val webChromeClient: WebChromeClient = object : WebChromeClient() {

        // A non-null customView means a fullscreen view is already attached to the decor view.
        // Both fields are cleared in onHideCustomView.
        var customView: View? = null
        var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

        // A second request while one view is showing is refused by telling the new callback it is
        // hidden. NewAndroidInterface.orientation is read once and reset to null, so a value the
        // page set applies to a single fullscreen session. "portrait" selects the sensor
        // orientation, and anything else, including null, forces landscape.
        override fun onShowCustomView(
            view: View?,
            callback: IX5WebChromeClient.CustomViewCallback?
        ) {
            super.onShowCustomView(view, callback)
            if (customView != null) {
                callback?.onCustomViewHidden()
                return
            }
            this.customView = view
            this.customViewCallback = callback
            (requireActivity().window.decorView as ViewGroup).addView(customView)
            requireActivity().window
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val orientation: String? = NewAndroidInterface.orientation
            NewAndroidInterface.orientation = null
            if (orientation == "landscape") {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            } else if (orientation == "portrait") {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        }

        // Forwards the chrome client's progress value to onProgressUpdated, which subclasses can
        // override. The default does nothing.
        override fun onProgressChanged(view: WebView?, progress: Int) {
            super.onProgressChanged(view, progress)
            LogUtils.log("=====onProgressChanged====$progress")
            this@BaseTbsWebViewFragment.onProgressUpdated(progress)
        }

        // Null titles are dropped. onPageFinished sends titles through onTitleReceived a second
        // time, with its own filter.
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            LogUtils.i(logTag, "=====onReceivedTitle====$title")
            if (title != null) {
                this@BaseTbsWebViewFragment.onTitleReceived(title)
            }
        }

        // Undoes onShowCustomView. It removes the view, clears fullscreen and always returns to
        // portrait, even if the activity was in another orientation before. It then notifies and
        // drops the callback. The early return makes a repeated hide a no-op.
        override fun onHideCustomView() {
            if (customView == null) return
            (requireActivity().window.decorView as ViewGroup).removeView(customView)
            customView = null
            requireActivity().window
                .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }

        // The callback is kept until handleFileChooserResult or the cancel branch of
        // onActivityResult answers it. Returning true tells the WebView that the app will deliver
        // the result.
        override fun onShowFileChooser(
            mWebView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            this@BaseTbsWebViewFragment.filePathCallback = filePathCallback
            openFileChooserIntent(fileChooserParams?.acceptTypes)
            return true
        }

        // Grants only when PROTECTED_MEDIA_ID is among the requested resources, and then grants
        // only that one resource even if others were requested. The coroutine switches to Main
        // before grant. Every other request, and a null request, goes to the default handling.
        override fun onPermissionRequest(request: PermissionRequest?) {
            if (request != null) {
                val resourceList=request.resources
                if (resourceList!=null&&resourceList.contains("android.webkit.resource.PROTECTED_MEDIA_ID")) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            request.grant(arrayOf("android.webkit.resource.PROTECTED_MEDIA_ID"))
                        }
                    }
                } else {
                    super.onPermissionRequest(request)
                }
            }else{
                super.onPermissionRequest(request)
            }
        }

        //覆写onConsoleMessage，在后台输出console.log的信息：
        override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
            // Errors while reading the message are only logged. Returning true marks the console
            // message as handled.
            try {
                val msg = message?.message()
                val lineNumber = message?.lineNumber()
                val sourceID = message?.sourceId()
                val msgLevel = message?.messageLevel()
                this@BaseTbsWebViewFragment.logConsole("onConsoleMessage msgLevel = $msgLevel message = $msg lineNumber = $lineNumber sourceId = $sourceID ")
            } catch (e: Exception) {
                LogUtils.log("onConsoleMessage：$e")
            }
            return true
        }

    }

    /**
     * 创建webview的web客户端
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {

        // Asks SyteTiaUtils.intercept for a cached response, but only when the URL, method,
        // headers and main-frame flag are all known. A hit is wrapped into an X5 response. If
        // building that response throws, the cached stream is closed and null is returned, so the
        // WebView fetches the resource itself.
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (request?.isForMainFrame == true) {
                logPerf("shouldInterceptRequest 主页面请求")
            }

            val requestUrl = request?.url
            val method = request?.method
            val headers = request?.requestHeaders
            val mainFrame = request?.isForMainFrame
            // 配置为null时或者所有配置无效也使用默认请求，或者接口请求不处理
            if (requestUrl != null && method != null && headers != null && mainFrame != null) {
                val cachedResponse = SyteTiaUtils.intercept(
                    H5ResourceRequest(requestUrl, method, headers, mainFrame)
                )
                if (cachedResponse != null) {
                    // 构造失败时关闭数据流并返回null
                    return runCatching {
                        WebResourceResponse(
                            cachedResponse.mimeType,
                            cachedResponse.encoding,
                            cachedResponse.statusCode,
                            cachedResponse.reasonPhrase,
                            cachedResponse.responseHeaders,
                            cachedResponse.data
                        )
                    }.onFailure {
                        runCatching { cachedResponse.data.close() }
                        SyteTiaUtils.log("WebView缓存响应适配失败", it)
                        super.shouldInterceptRequest(view, request)
                    }.getOrNull()
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        // Only logs the URL. The blank-screen info value is not used.
        override fun onDetectedBlankScreen(url: String?, blankScreenInfo: Int) {
            super.onDetectedBlankScreen(url, blankScreenInfo)
            LogUtils.d(logTag, "onDetectedBlankScreen: $url")
        }

        // Logs only resources whose URL contains "favicon.ico". A null URL becomes the string
        // "null" and is not logged.
        override fun onLoadResource(view: WebView?, s: String?) {
            super.onLoadResource(view, s)
            if(s.toString().contains("favicon.ico")){
                LogUtils.i(logTag, "onLoadResource: $s")
            }
        }

        override fun onPageFinished(view: WebView, url: String?) {
            logPerf("onPageFinished $url")
            webViewModel.isDnsRetrying = false
            LogUtils.d(logTag, "onPageFinished: $url")
            super.onPageFinished(view, url)
            injectPageScripts(view, url)

            if (DebugHelper.isPerfEnabled()) {
                // 性能埋点
                perfReporter.logPerf(
                    "${this@BaseTbsWebViewFragment.javaClass.simpleName} onPageFinished 界面从打开到加载完成耗时 ${System.currentTimeMillis() - createTime} ms"
                )
                // dnsRetried starts true, so only the first perf-mode page finish for this client
                // writes the extra "Perf===>" line. After that the flag stays false.
                if (dnsRetried) {
                    LogUtils.d(
                        "Perf===>",
                        "onPageFinished 界面从打开到加载完成耗时 ${System.currentTimeMillis() - createTime} ms"
                    )
                    dnsRetried = false
                }

            }
            view.title?.let {
                if (!TextUtils.isEmpty(it) ) {
                    if (!it.contains("/")) onTitleReceived(it)

                }
            }
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            logPerf("onPageCommitVisible")
        }

        // The order is fixed: sync cookies for the new url first, then upload report 7001 for
        // checkorder pages. It then reports the host to onUrlChanged, runs the base start handling
        // and perf script injection, and calls onPageStartedHook last. Cookie failures are
        // swallowed so navigation continues.
        override fun onPageStarted(
            view: WebView,
            url: String?,
            favicon: Bitmap?
        ) {
            logPerf("onPageStarted $url")
            try {
                val updateCookie=syncCookies(url)
                if(url?.contains("live/m/order/checkorder") == true){
                    LogUploadInfoUtils.uploadInfo(7001,"0",0L,updateCookie)
                }
            } catch (_: Exception) {

            }
            if (url != null) {
                try {
                    // A URL that java.net.URI cannot parse lands in the catch, and the full url
                    // string is passed instead of a host.
                    onUrlChanged(URI(url).host)
                } catch (_: Exception) {
                    onUrlChanged(url)
                }
            }

            super.onPageStarted(view, url, favicon)
            if (DebugHelper.isPerfEnabled()) {
                // Uses the cached perf script when one exists. Otherwise it loads the script in a
                // coroutine, stores it in configUrl for later pages, and evaluates it once it
                // arrives.
                val config = configUrl
                if (!config.isNullOrEmpty()) {
                    webView?.evaluateJavascript(config, null)
                } else {
                    lifecycleScope.launch {
                        configUrl = DebugHelper.loadInjectedScript()
                        configUrl?.let { webView?.evaluateJavascript(it, null) }
                    }
                }
            }
            onPageStartedHook(view, url, favicon)
            LogUtils.d(logTag, "onPageStarted: $url")
        }

        private var dnsRetried = true

        /**
         * DNS 解析失败时重试或切换到兜底域名
         */
        private fun retryOnDnsError(url: String?, errorDesc: String?) {
            // Escalates in steps, with state kept in the view model. The first two failures reload
            // the same url (count 0→1, then 1→2). The third loads
            // WebViewConfig.replaceDomainForFallback of it once. Any later failure writes error
            // text with code -2. loadUrl resets these counters unless isKeepRetryState() is true.
            val model = webViewModel
            if (model.dnsRetryCount < 2) {
                model.dnsRetryCount = model.dnsRetryCount + 1
                model.isDnsRetrying = true
                val retryUrl = url ?: model.url
                val count = model.dnsRetryCount
                LogUtils.i(logTag, "DNS解析失败，${this}第${count}次重试: $retryUrl")
                LogUploadInfoUtils.uploadInfo(7011,"0",0L,"DNS重试第${model.dnsRetryCount}次，${this}原因：$errorDesc，URL：$retryUrl")
                loadUrl(retryUrl)
            } else if (!model.isFallbackDomainUsed) {
                model.isFallbackDomainUsed = true
                model.isDnsRetrying = true
                val fallbackUrl = WebViewConfig.replaceDomainForFallback(url ?: model.url)
                LogUtils.i(logTag, "DNS重试耗尽，使用兜底域名${this}: $fallbackUrl")
                LogUploadInfoUtils.uploadInfo(7011,"0",0L,"DNS重试耗尽，切换兜底域名，原因：$errorDesc，原URL：$url，兜底URL：$fallbackUrl")
                loadUrl(fallbackUrl)
            } else {
                LogUtils.i(logTag, "DNS兜底域名也失败${this}: $url")
                LogUploadInfoUtils.uploadInfo(7011,"0",0L,"DNS兜底域名也失败，${this}原因：$errorDesc，URL：$url")
                onErrorPage(-2, "无法解析域名，请检查网络连接", url)
            }
        }

        // ==================== 错误处理辅助 ====================

        /**
         * 判断是否是图标/资源文件请求
         */
        private fun isIconRequest(url: String): Boolean {
            // && binds tighter than ||, so each extension is paired only with its keyword.
            // "…/img/icon.png" and "…/thumb_1.jpg" match, while "…/a.png" does not. Lower-casing
            // with Locale.ROOT makes ".ICO" match too.
            if (url.isEmpty()) return false
            val lowerUrl = url.lowercase(Locale.ROOT)
            return lowerUrl.endsWith(".ico") ||
                    lowerUrl.contains("favicon") ||
                    lowerUrl.endsWith(".png") && lowerUrl.contains("icon") ||
                    lowerUrl.endsWith(".jpg") && lowerUrl.contains("thumb") ||
                    lowerUrl.endsWith(".gif") && lowerUrl.contains("icon")
        }

        /**
         * 处理错误页面显示
         */
        private fun onErrorPage(errorCode: Int, errorMessage: String, failingUrl: String?) {
            // Used for the end of the DNS fallback steps and for SSL hostname mismatch. It records
            // failingUrl as lastErrorUrl.
            errorPageBinding.tvErrorInfo.text = "错误码：${errorCode}\n ${errorMessage} \n ${failingUrl}"
            lastErrorUrl = failingUrl
        }

        /**
         * 处理主页面错误（显示错误页面）
         */
        private fun onMainFrameError(errorCode: Int, errorMessage: String, failingUrl: Uri?) {
            // Same text format as onErrorPage, but built from a Uri. Both main-frame and
            // sub-resource failures in onReceivedError reach it, as do all HTTP errors.
            errorPageBinding.tvErrorInfo.text = "错误码：${errorCode}\n ${errorMessage} \n ${failingUrl?.toString()}"
            lastErrorUrl = failingUrl?.toString()
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Main-frame failures reset touchHelper first. Icon-like URLs then return before any
            // error text is written. request?.url.toString() gives "null" for a missing request,
            // which isIconRequest does not treat as an icon.
            super.onReceivedError(view, request, error)

            // 重置下拉刷新状态
            if (request?.isForMainFrame == true) {
                touchHelper.onMainFrameError()
            }

            val failingUrl = request?.url.toString()
            if (isIconRequest(failingUrl)) {
                LogUtils.d(logTag, "忽略次要资源错误(onReceivedError): $failingUrl")
                return
            }

            // A missing error object becomes code -1 with the description "未知错误", which falls to
            // the else branch.
            val errorCode = error?.errorCode ?: -1
            val errorDesc = error?.description?.toString() ?: "未知错误"
            val isMainFrame = request?.isForMainFrame == true

            when (errorCode) {
                // DNS解析失败
                WebViewClient.ERROR_HOST_LOOKUP -> {
                    val url = request?.url?.toString() ?: webViewModel.url
                    // For the four network-level codes, a main-frame failure goes to the retry
                    // steps, while a sub-resource failure only writes error text. The URL falls
                    // back to the view model's current url when the request has none.
                    if (isMainFrame) retryOnDnsError(url, errorDesc)
                    else onMainFrameError(errorCode, "无法解析域名，请检查网络连接", request?.url)
                }
                // 连接拒绝
                WebViewClient.ERROR_CONNECT -> {
                    val url = request?.url?.toString() ?: webViewModel.url
                    if (isMainFrame) retryOnDnsError(url, errorDesc)
                    else onMainFrameError(errorCode, "无法连接到服务器", request?.url)
                }
                // 超时
                WebViewClient.ERROR_TIMEOUT -> {
                    val url = request?.url?.toString() ?: webViewModel.url
                    if (isMainFrame) retryOnDnsError(url, errorDesc)
                    else onMainFrameError(errorCode, "连接服务器超时", request?.url)
                }
                // SSL错误
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {
                    val url = request?.url?.toString() ?: webViewModel.url
                    if (isMainFrame) retryOnDnsError(url, errorDesc)
                    else onMainFrameError(errorCode, "SSL连接建立失败", request?.url)
                }
                // 不支持的URL协议
                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                    onMainFrameError(errorCode, "不支持的URL协议", request?.url)
                }
                // 重定向错误
                WebViewClient.ERROR_REDIRECT_LOOP -> {
                    onMainFrameError(errorCode, "页面重定向循环", request?.url)
                }
                else -> {
                    onMainFrameError(errorCode, errorDesc, request?.url)
                }
            }
        }

        // Runs for any non-icon request, main frame or not, and always writes error text. For
        // example, 404 gives "访问的页面不存在", and an unlisted status such as 418 gives "HTTP错误".
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)

            // 重置下拉刷新状态
            if (request?.isForMainFrame == true) {
                touchHelper.onMainFrameError()
            }

            val failingUrl = request?.url.toString()
            val statusCode = errorResponse.statusCode
            LogUtils.d(logTag, "onReceivedHttpError: $statusCode, url=$failingUrl")

            if (isIconRequest(failingUrl)) {
                LogUtils.d(logTag, "忽略次要资源错误: $failingUrl")
                return
            }

            val errorMsg = when (statusCode) {
                404 -> "访问的页面不存在"
                403 -> "您没有权限访问该页面"
                500 -> "服务器内部错误"
                503 -> "服务器暂时无法处理请求"
                502 -> "网关响应无效"
                else -> "HTTP错误"
            }
            onMainFrameError(statusCode, errorMsg, request?.url)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler,
            error: SslError?
        ) {
            // Every SSL error cancels the load through handler.cancel(). Only the
            // hostname-mismatch case also reports a label to onUrlChanged and writes error text.
            // Exceptions are swallowed.
            LogUtils.d(logTag, "onReceivedSslError: $error")
            try {
                // 2：主机名不匹配
                if (error?.primaryError == 2) {
                    onUrlChanged("SSL ERR(Hostname Mismatch)")
                    onErrorPage(
                        error.primaryError, "SSL ERR(Hostname Mismatch)", error.url
                    )
                }
                handler.cancel()
            } catch (_: Exception) {

            }
        }
        override fun onRenderProcessGone(
            view: WebView?,
            detail: RenderProcessGoneDetail?
        ): Boolean {
            // Memory and WebView details are best effort, and failures are only logged. The upload
            // happens only on API 26 and later and distinguishes a crash from the system killing
            // the renderer.
            var webViewMemory = ""
            var memoryInfo = ""
            try {
                memoryInfo=MemoryUtils.getAppMemoryInfo(requireContext())
                val webViewInfo = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val packageInfo = android.webkit.WebView.getCurrentWebViewPackage()
                        packageInfo?.let {
                            "WebView 版本：${it.versionName}, 包名：${it.packageName}"
                        } ?: "无法获取 WebView 信息"
                    } else {
                        "Android 版本过低，无法获取详细信息"
                    }
                } catch (e: Exception) {
                    "获取 WebView 信息失败：${e.message}"
                }
                webViewMemory=MemoryUtils.getWebViewMemoryUsage(webViewInfo)
                LogUtils.i("MemoryInfo",memoryInfo+"\n"+webViewMemory)
            } catch (e: Exception) {
                LogUtils.i("MemoryInfo","获取内存信息失败：${e.message}")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (detail?.didCrash() == true) {
                    LogUploadInfoUtils.uploadInfo(7004,"0",0L,"&event=onRenderProcessGone&detail=崩溃了&memory_info=${memoryInfo.replace("\n","|")}&webViewMemory=$webViewMemory")
                } else {
                    LogUploadInfoUtils.uploadInfo(7004,"0",0L,"&event=onRenderProcessGone&detail=系统因内存不足终止了渲染进程&memory_info=${memoryInfo.replace("\n","|")}&webViewMemory=$webViewMemory")
                }
            }
            // The dead view is removed and destroyed. If it is the hosted one, webView becomes
            // null, so later webView?. calls do nothing, since createWebView is only called from
            // initData. Returning true tells the system the app has handled the loss.
            if (view != null) {
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
                if (webView === view) webView = null
            }
            return true
        }

        //被弹出的页面
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Topic-page URLs go first to the shouldOverrideTopicUrl hook, which is false by
            // default. All other URLs go through handleExternalRequest. A true result stops the
            // WebView from loading the URL itself.
            val url = request?.url?.toString()
            if (url != null){
                val isTopicPage = WebViewConfig.isTopicPageUrl(url)
                LogUtils.d(logTag, "BaseTbsWebViewFragment.shouldOverrideUrlLoading >>>> isTopicPage: ${isTopicPage}, url: $url")
                if (isTopicPage) {
                    return shouldOverrideTopicUrl(view, request) || super.shouldOverrideUrlLoading(view, request)
                }
            }
            LogUtils.d(logTag, "WebViewClient.shouldOverrideUrlLoading url = ${url}")
            return handleExternalRequest(view, request) || super.shouldOverrideUrlLoading(view, request)

        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // In this string overload, topic pages always load in the WebView without calling the
            // hook. Other URLs go through handleUrlOverride, which adds the personal-center
            // interception that the request overload does not perform.
            if(url!=null) {
                if (WebViewConfig.isTopicPageUrl(url)) {
                    return false
                }
            }
            LogUtils.d(logTag, "WebViewClient.shouldOverrideUrlLoading url = ${url}")
            return handleUrlOverride(view, url) || super.shouldOverrideUrlLoading(view, url)
        }

        private fun handleExternalRequest(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()
            LogUtils.d(logTag, "handleExternalRequest >>> url: $url")
            if (url.isNullOrBlank()) return false

            if (url.startsWith("intent://", ignoreCase = true)) {
                return handleIntentUrl(view, url)
            }

            return try {
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        val ourl = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, ourl)
                        startActivity(intent)
                    } catch (e: Exception) {
                        //这里主要是微信支付操作，没有安装微信
                        ToastUtils.showMessageIfNotNull("未安装微信")
                    }
                    true
                } else {
                    false
                }
            } catch (_: Exception) {
                false
            }
        }

        private fun handleUrlOverride(view: WebView?, url: String?): Boolean {
            // Checked before the intent and pay handling: when SPUtils.isNativeMine() is on, any
            // URL containing "/mine/index" is replaced by WebViewConfig.goCenter() and consumed.
            if (url.isNullOrBlank()) return false

            // 拦截个人中心跳转
            if (SPUtils.isNativeMine() && url.contains("/mine/index")) {
                LogUtils.d(
                    logTag,
                    "shouldOverrideUrlLoading 拦截个人中心跳转: $url"
                )

                WebViewConfig.goCenter()
                return true
            }

            if (url.startsWith("intent://", ignoreCase = true)) {
                return handleIntentUrl(view, url)
            }

            return try {
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        val ourl = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, ourl)
                        startActivity(intent)
                    } catch (e: Exception) {
                        //这里主要是微信支付操作，没有安装微信
                        ToastUtils.showMessageIfNotNull("未安装微信")
                    }
                    true
                } else {
                    false
                }
            } catch (_: Exception) {
                false
            }
        }

        private fun handleIntentUrl(view: WebView?, url: String): Boolean {
            // Parsing with URI_INTENT_SCHEME and then clearing component and selector means the
            // intent is resolved by its action, data and BROWSABLE category rather than by a named
            // component. A URL that fails to parse is still consumed and only logged.
            val intent = try {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } catch (e: Exception) {
                LogUtils.i(logTag, "Unable to parse intent url: $url, error: $e")
                return true
            }
            intent.removeExtra("browser_fallback_url")
            try {
                view?.context?.startActivity(intent)
                    ?: throw IllegalStateException("WebView context is unavailable")
            } catch (e: ActivityNotFoundException) {
                LogUtils.i(logTag, "Target app is not installed for intent url: $url, error: $e")
            } catch (e: Exception) {
                LogUtils.i(logTag, "Unable to open intent url: $url, error: $e")
            }
            return true
        }
    }

    /**
     * Triggered by the view model's refreshDataEvent. It asks the page through jsBridge to refresh
     * its data without reloading the page.
     */
    fun onlyRefleshPageData() {
        LogUtils.d(logTag, "onlyRefleshPageData")
        jsBridge.refleshPageData()
    }

    open fun onProgressUpdated(progress: Int) {}

    /**
     * isAdded is checked first, so requireActivity() is never called on a detached fragment, where
     * it would throw. A finishing activity is left alone.
     */
    fun setOrientation(orientation: Int) {
        if (isAdded && !requireActivity().isFinishing) {
            requireActivity().requestedOrientation = orientation
        }
    }

    /**
     * Fed by onReceivedTitle with any non-null title, and by onPageFinished with non-empty titles
     * that contain no '/'. The same title can therefore arrive twice.
     */
    open fun onTitleReceived(title: String) {
    }

    /**
     * 页面通知原生标题栏的显示状态（"0" 表示隐藏），子类据此显示或隐藏自己的标题栏
     */
    open fun onWebUrlUpdated(url: String?) {}

    /**
     * 网页调用：显示或隐藏原生顶部标题栏
     */
    fun showTitle(show: String?) {
        // Passes the page's string through unchanged to onWebUrlUpdated, which subclasses
        // override.
        onWebUrlUpdated(show)
    }

    /**
     * Appended to the default user agent once, in initWebView, before " " plus
     * WebViewConfig.webUA. A value that changes later is not applied.
     */
    open fun getUserAgentSuffix(): String {
        return ""
    }

    fun logPerf(msg: String) {
        // The pageId identifies the instance, for example "MyFragment@1a2b3c". The cost is counted
        // in milliseconds since initTime.
        val cost = System.currentTimeMillis() - initTime
        val pageId = javaClass.simpleName + "@" + hashCode()
        LogUtils.d("WebTime ==>", "[$pageId][${cost}ms] $msg")
    }

    open fun onNativeMessage(message: String?) {}

    fun showIfDebug(view: View) {
        // Visible only while SPUtils.isDebugWebWithinDay() is true. That same flag turns on web
        // contents debugging in initWebView.
        view.visibility = if (SPUtils.isDebugWebWithinDay()) View.VISIBLE else View.GONE
    }

    override fun initData() {
        // The collectors run on the view lifecycle scope, so they stop when the view is destroyed.
        // createWebView must run before the touch listener and initWebView, which configure the
        // new instance, and initRefreshLayout comes last because its decider reads touchHelper.
        logPerf("initData 开始")
        EventBusUtils.register(this)
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.loadUrlEvent.collect { url -> loadUrl(url) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.refreshDataEvent.collect { onlyRefleshPageData() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.primaryFlagFlow.collect { reloadPage() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.logoutEvent.collect { showLogoutDialog() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.uiEvent.collect { reloadPage() }
        }
        if (DebugHelper.isPerfEnabled()) {
            lifecycleScope.launch {
                configUrl = DebugHelper.loadInjectedScript()
            }
        }
        webView = createWebView()
        webView?.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // Touch-down tells touchHelper a new gesture began. Returning false lets the
                // WebView still receive the event.
                touchHelper.onPageStarted()
            }
            false
        }
        initWebView()
        initRefreshLayout()
        logPerf("initData 结束")
    }

    fun initRefreshLayout() {
        // Does nothing when the subclass has no refresh layout. Load-more is always off, and a
        // pull can start only when touchHelper.canRefresh() allows it.
        val refreshLayout = getRefreshLayout() ?: return
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            override fun canLoadMore(content: View): Boolean {
                return false
            }

            override fun canRefresh(content: View): Boolean {
                return touchHelper.canRefresh()
            }
        })
        refreshLayout.setOnRefreshListener {
            // A pull reloads the current page directly, not through loadUrl, so cookies are not
            // re-synced and retry state is not reset. The animation is finished on the next
            // dispatch, and the page callbacks also finish it.
            webView?.stopLoading()
            webView?.reload()
            lifecycleScope.launch {
                getRefreshLayout()?.finishRefresh()
            }
        }
    }

    /**
     * Read once near the end of initWebView. Returning true makes the WebView and its parent
     * background transparent.
     */
    open fun shouldUseTransparentBg(): Boolean {
        return false
    }

    fun loadUrl(url: String?) {
        logPerf("loadUrl 开始 $url")
        // If the view model does not ask to keep retry state, the DNS counters are reset.
        // originalUrl is updated only when the url contains no "debug=". A null url leaves it
        // unchanged, because url?.contains gives null, which is not equal to false.
        loadJob?.cancel()
        if (!webViewModel.isKeepRetryState()) {
            webViewModel.resetRetryState()
        }
        if (url?.contains("debug=") == false) {
            webViewModel.originalUrl = url
        }
        // The url is rewritten twice, by replaceAppTpParam and then getDebugStr. The result, not
        // the argument, is what gets loaded and later reused by reloadPage and the DNS retries.
        webViewModel.url = WebViewConfig.replaceAppTpParam(url)
        webViewModel.url = WebViewConfig.getDebugStr(webViewModel.url)
        //清除cookie,防止不同webview的cookie不一样
        val currentUrl = webViewModel.url
        if(currentUrl != null){
            if(!WebViewConfig.isTopicPageUrl(currentUrl)) {
                // removeAllCookie clears the whole shared X5 store, not only this site's cookies.
                // syncCookies on the next line writes the identity cookies back for the new url.
                // Topic pages skip the clearing and only get the sync on top of existing cookies.
                CookieManager.getInstance().removeAllCookie()
            }
        }
        val updateCookie=syncCookies(webViewModel.url)
        //上报同步的cookie
        try {
            LogUploadInfoUtils.uploadInfo(
                7001,"0",0L,updateCookie
            )
        }catch (_: Exception){
        }
        LogUtils.i(
            logTag,
            "=======加载数据===web=====" + webViewModel.url + ",cookie：${maskToken(CookieManager.getInstance().getCookie(webViewModel.url))}"
        )
        webView?.loadUrl(webViewModel.url)
        logPerf("loadUrl 结束 $url")
        if (DebugHelper.isPerfEnabled()) {
            viewLifecycleOwner.lifecycleScope.launch {
                val js = DebugHelper.pollInjectedScript()

                // In perf mode the polled script is evaluated every 3 s, up to 10 times (about 30
                // s). An empty or null script makes every pass skip, and the coroutine ends with
                // the view lifecycle.
                repeat(10) {
                    delay(3000L)
                    if (js.isNullOrEmpty()) return@repeat
                    webView?.evaluateJavascript(js, null)
                }

            }
        }

    }

    private fun initWebView() {
        logPerf("initWeb 开始")
        // Web contents debugging follows the same daily debug flag that showIfDebug uses.
        WebView.setWebContentsDebuggingEnabled(SPUtils.isDebugWebWithinDay())
        val webSettings = webView?.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.setAppCacheEnabled(true)
        webSettings?.useWideViewPort = true
        webSettings?.loadWithOverviewMode = true

        webSettings?.setSupportZoom(true)
        webSettings?.builtInZoomControls = true
        webSettings?.displayZoomControls = false
        webSettings?.textZoom = 100

        //布局算法
        webSettings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL


        //设置缓存模式
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings?.defaultTextEncodingName = "UTF-8"
        // The user agent becomes default + subclass suffix + " " + WebViewConfig.webUA. For
        // example, "UA" with suffix "/x" gives "UA/x <webUA>".
        webSettings?.userAgentString = webSettings?.userAgentString + getUserAgentSuffix()

        webSettings?.userAgentString =
            webSettings?.userAgentString + " " + WebViewConfig.webUA

        //关闭favicon请求
        webView?.x5WebViewExtension?.settingsExtension?.setShouldRequestFavicon(false)

        LogUtils.i(logTag, "isX5Core: ${QbSdk.isX5Core()}")
        // When the system WebView core is in use instead of X5, report 7005 is uploaded with the
        // TBS version. Upload errors are ignored.
        if (!QbSdk.isX5Core()) {
            try {
                LogUploadInfoUtils.uploadInfo(
                    7005,"0",0L,"isX5Core: ${QbSdk.isX5Core()}, version: ${QbSdk.getTbsVersion(AppContextHolder.getContext())}"
                )
            }catch (_: Exception){

            }
        }
        // Runs before any url has been loaded, when webViewModel.url may still be null. In that
        // case syncCookies returns "" without touching the store.
        syncCookies(webViewModel.url)
        webSettings?.allowFileAccess = true

        // Pages see four bridge objects: "LKLWebObject", "android", "sdkManager" and
        // "VzanPullRefresh". Two more perf objects are added only in perf mode.
        webView?.addJavascriptInterface(
            NewAndroidJsBridge(this), "LKLWebObject"
        )
        webView?.addJavascriptInterface(
            jsBridge, "android"
        )
        webView?.addJavascriptInterface(
            LingyeAdBridge(this), "sdkManager"
        )
        webView?.addJavascriptInterface(
            touchHelper.jsBridge, "VzanPullRefresh"
        )
        if (DebugHelper.isPerfEnabled()) {
            webView?.addJavascriptInterface(perfReporter, "PerfInterface")
            webView?.addJavascriptInterface(networkLogger, "AndroidNetworkLogger")
        }

        // 图片自动加载
        webSettings?.loadsImagesAutomatically = true



        // WebViewClient 创建客户端
        webView?.setWebViewClient(webViewClient)


        // WebChromeClient 创建客户端
        webView?.setWebChromeClient(webChromeClient)

        if (DebugHelper.isPerfEnabled()) {
            perfReporter.logPerf(
                "${javaClass.simpleName} 页面初始化耗时：${System.currentTimeMillis() - createTime} ms"
            )
            // 性能埋点
            LogUtils.d(
                "Perf===>",
                "${javaClass.simpleName} 页面启动耗时：${System.currentTimeMillis() - createTime} ms"
            )
        }

        // 设置背景透明（必须在所有 WebView 配置完成后设置）
        if (shouldUseTransparentBg()) {
            (webView?.parent as? ViewGroup)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            webView?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            webView?.background = null
        }

        // Runs after the clients are set and after any transparent background is applied, so
        // subclasses see a fully configured WebView.
        onWebInitialized()
        logPerf("initWeb 结束")
    }

    /**
     * WebView 初始化完成后的回调
     * 子类可以重写此方法来添加额功能（如 JS 接口、剪贴板监听等）
     * 此方法在 shouldUseTransparentBg() 设置透明背景之后调用
     */
    open fun onWebInitialized() {
        // 默认实现为空，子类可重写
    }


    /**
     * 退出登录确认弹窗
     */
    fun showLogoutDialog(){
        // Confirming logs out through IntentUtils.logout, and cancelling does nothing. It is shown
        // when the view model emits logoutEvent.
        DialogUtils.showConfirmDialog(
            requireActivity(),
            "提示",
            getString(R.string.you_are_sure_to_log_out_),
            "确定",
            "取消",
            onConfirm = {
                IntentUtils.logout(
                    requireActivity()
                )
            },
            onCancel = {},
        )
    }

    // ==================== HomeIntent 实现 ====================

    override fun onUIRefresh(tag: Any) {
        // Runs the HomeIntent default first and then reloads through reloadPage.
        super<HomeIntent>.onUIRefresh(tag)
        reloadPage()
    }

    /**
     * 刷新页面
     */
    fun reloadPage() {
        LogUtils.log("======toRefresh=====11==" + webViewModel.url)
        // Skipped while no url has been loaded. Otherwise the page's stored Authorization item is
        // removed before loadUrl. That re-syncs cookies and rewrites the already rewritten url
        // through the same two WebViewConfig steps again.
        if (!webViewModel.url.isNullOrEmpty()) {
            webView?.evaluateJavascript("localStorage.removeItem('Authorization');", null)
            LogUtils.log("======toRefresh=====33==" + webViewModel.url)
            loadUrl(webViewModel.url)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 1 delivers files. Any non-OK result, whatever its
        // request code, answers a pending chooser with null so the page's file input is released.
        // An OK result for another request code leaves the callback waiting.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == 1) {
                    if (null == filePathCallback) return
                    handleFileChooserResult(data)
                }
            }

            else -> {
                // 取消选择时清理 filePathCallback，必须调用让 WebView 恢复正常
                filePathCallback?.let {
                    it.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logPerf("onCreateView 开始")
        // The base view is wrapped in a FrameLayout with loadingView layered on top. The tag marks
        // a view that has already been wrapped. If the base returns that same view again while it
        // still has its parent, the existing wrapper is returned instead of wrapping it twice.
        val originalView = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val rootTag = originalView.getTag(R.id.base_webview_root_view)
        val existingContainer = originalView.parent
        if (rootTag != null && existingContainer is ViewGroup) return existingContainer
        (existingContainer as? ViewGroup)?.removeView(originalView)
        (loadingView.parent as? ViewGroup)?.removeView(loadingView)
        return FrameLayout(requireContext()).apply {
            addView(originalView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            addView(loadingView)
            originalView.setTag(R.id.base_webview_root_view, "is init page")
            logPerf("onCreateView 结束")
        }
    }

    /**
     * Called once from initData. The returned view must already be placed in the layout, since
     * initWebView and the transparency step read its parent.
     */
    abstract fun createWebView(): WebView

    override fun onDestroyView() {
        // Unregisters from EventBus to match initData, then stops, empties and destroys the
        // WebView and drops the reference, so later webView?. calls do nothing.
        super.onDestroyView()
        EventBusUtils.unregister(this)
        webView?.stopLoading()
        webView?.removeAllViews()
        webView?.destroy()
        webView=null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Used when the fragment is shown or hidden by a fragment transaction. Only the page is
        // paused or resumed here; the JavaScript timers are handled in onPause and onResume.
        if (hidden) {
            webView?.onPause()
        } else {
            webView?.onResume()
        }
    }

    /**
     * Hook for topic-page URLs in the request-based shouldOverrideUrlLoading. Returning false lets
     * the default handling decide.
     */
    open fun shouldOverrideTopicUrl(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean = false
    /**
     * 微信支付结果监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    open fun onMessageEvent(event: MessageEvent<Any>) {
        // Runs on the main thread. Codes 655361 and 655362 are turned into a JSON message with
        // type "miniAppBackToApp" and passed to the page function __VzanAppChannelMessage. Other
        // codes and null data are ignored.
        when (event.code) {

            //微信小程序支付回调
            655361 -> {
                event.data?.let { data ->
                    // 处理微信支付回调
                    when (data) {
                        is WXLaunchMiniProgram.Resp -> {
                            LogUtils.log("miniApp res ===========data==$data")
                            val res = data
                            // Only mini-program launch responses are forwarded. The page receives
                            // the extMsg and WebViewConfig.orderId, quoted into a JavaScript
                            // string literal by JSONObject.quote.
                            if (res.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                                val extData = res.extMsg

                                val param = JSONObject()
                                param.put("type", "miniAppBackToApp")
                                param.put("params", extData)
                                param.put("orderId", WebViewConfig.orderId)

                                val resultData = param.toString()
                                webView?.evaluateJavascript(
                                    "javascript:__VzanAppChannelMessage(${JSONObject.quote(resultData)})",
                                    null
                                )
                            }
                        }
                        is WXOpenBusinessView.Resp -> {
                            // This branch goes through a coroutine and sends only extMsg, with no
                            // orderId.
                            lifecycleScope.launch {
                                val param = JSONObject()
                                param.put("type", "miniAppBackToApp")
                                param.put("params", data.extMsg)
                                webView?.evaluateJavascript(
                                    "javascript:__VzanAppChannelMessage(${JSONObject.quote(param.toString())})",
                                    null
                                )
                            }

                        }
                        is PayResp -> {
                            val res = data
                            if (res.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                                val params = JSONObject()
                                params.put("type", "miniAppBackToApp")
                                val extParams = JSONObject()
                                // errCode 0 is silent, -1 shows the error text and -2 shows a
                                // cancel toast. Every code is still passed to the page. For
                                // example, -2 sends
                                // {"type":"miniAppBackToApp","params":{"payStatus":-2}}, placed
                                // inside single quotes instead of going through JSONObject.quote.
                                when (res.errCode) {
                                    0 -> {}
                                    -1 -> {
                                        ToastUtils.showMessageIfNotNull("支付错误:${res.errStr}")
                                    }

                                    -2 -> {
                                        //用户取消支付
                                        ToastUtils.showMessageIfNotNull("取消支付")
                                    }
                                }
                                extParams.put("payStatus", res.errCode)
                                params.put("params", extParams)
                                LogUtils.log("====params=jsonObject.toString()=${params}")
                                webView?.evaluateJavascript(
                                    "javascript:__VzanAppChannelMessage('$params')",
                                    null
                                )
                            }
                        }
                        else -> {
                        }
                    }
                }


            }
            //支付宝支付回调
            655362 -> {
                // Only String payloads are used. The string goes to the page as
                // params.backfromalipay, together with WebViewConfig.orderId.
                event.data?.let { data ->
                    if (data !is String) return@let
                    // 处理支付宝支付回调

                    val resultData = JSONObject()
                    val resultDataObject = JSONObject()
                    resultDataObject.put("backfromalipay", data)
                    resultData.put("type", "miniAppBackToApp")
                    resultData.put("params", resultDataObject)
                    resultData.put("orderId", WebViewConfig.orderId)
                    val resultDataString = resultData.toString()

                    webView?.evaluateJavascript(
                        "javascript:__VzanAppChannelMessage(${JSONObject.quote(resultDataString)})", null
                    )
                }

            }
        }
    }

    // 活动相关方法
    override fun onPause() {
        if (webView != null) {
            webView?.onPause()
            // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
            // one. onResume resumes them without checking whether this fragment is hidden.
            webView?.pauseTimers()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The overlay's visibility is updated here so that switching perf mode takes effect on the
        // next resume.
        ViewUtils.setVisible(loadingView, DebugHelper.isPerfEnabled())
        if (webView != null) {
            webView?.resumeTimers()
        }

        // A fragment that is hidden stays paused. onHiddenChanged resumes it when it is shown.
        if (!isHidden) {
            webView?.onResume()
        }
    }

    /**
     * 选择文件返回参数处理
     *
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    fun handleFileChooserResult(intent: Intent?) {
        // Returns early if no chooser is waiting, so a late or repeated result cannot answer
        // twice.
        if(filePathCallback == null){
            return

        }

        var results: Array<Uri>? = null

        if (intent != null) {
            val data = intent.dataString
            val clipData = intent.clipData

            // When both clip data and a single data string are present, the data string wins and
            // only one Uri is returned. Several files come through only when dataString is null. A
            // null intent sends null, which the WebView treats as cancelled.
            if (clipData != null) {
                results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
            }

            if (data != null) {
                results = arrayOf(data.toUri())
            }
        }
        filePathCallback?.onReceiveValue(results)
        // Cleared after answering, so the next onShowFileChooser starts with no pending callback.
        filePathCallback = null
    }


}
