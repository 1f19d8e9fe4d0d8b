/*
 * Hosts a page in a WebView wrapped by AgentWeb and keeps that page's cookies, errors, uploads and
 * lifecycle in step with the fragment. The flow is build, then load: initWeb creates a fresh
 * WebView, installs the shared chromeClient and webViewClient plus the JavaScript bridge objects,
 * and loadUrl rewrites the URL, syncs cookies and starts loading. A full refresh, a renderer crash
 * or a ViewModel event destroys the current WebView and runs that same pair again. The url, the
 * DNS retry counters and the UI flows collected in initData live in BaseWebViewViewModel, so they
 * outlast each rebuild. EventBus payment results are passed back to the page as JSON through
 * __VzanAppChannelMessage.
 */
package com.norvovia.ui.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import appcontext.AppContextHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.smtt.sdk.CookieManager
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.WebErrorPageBinding
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LogFileOutputUtils
import com.norvovia.utils.MemoryUtils
import com.norvovia.utils.WebAssetsCacheManager
import com.norvovia.utils.WebViewConfig
import com.norvovia.utils.deleteLocalStorageKey
import com.norvovia.viewmodel.BaseWebViewViewModel
import app.liveroom.notify.EventBus as EventBusUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils as SpUtils
import app.melrarix.ToastUtils
import app.dialog.DialogUtils
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient as AgentWebChromeClient
import com.just.agentweb.WebViewClient as AgentWebViewClient
import org.greenrobot.eventbus.Subscribe
import jsbridge.DebugHelper
import app.download.DownloadManagerInterface
import app.download.LingyeAdBridge
import app.download.NewAndroidJsBridge
import jsbridge.PerfInterface
import app.download.RequestLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import uirefresh.HomeIntent
import page.ReloadablePage
import viewext.ViewUtils
import app.servercache.SyteTiaUtils
import app.servercache.H5ResourceRequest
import app.servercache.ScrollChecker
import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Subclasses supply the container the AgentWeb layout is placed in and an optional pull-to-refresh
 * layout. They can override the open hooks below to react to titles, hosts, console output and
 * topic-page navigation.
 */
abstract class BaseWebViewFragment<VM : BaseViewModel, VB : ViewBinding> : BaseFragment<VM, VB>(), HomeIntent,
    ReloadablePage {

    // ==================== WebView相关 ====================
    fun refreshWebViewLayout() {
        // Returns quietly when no WebView has been built yet. The parent is captured now, while
        // this.webView inside the posted blocks is read when they run, so a rebuilt WebView is the
        // one invalidated.
        val webView = webView ?: return
        val parent = webView.parent as? View
        // Runs the same invalidation twice: once on the next message-loop turn and once 100 ms
        // later, as a second pass after the first layout has had a chance to settle.
        webView.post {
            // 刷新 Fragment 根视图、父容器和 WebView 自身
            invalidateView(view)
            invalidateView(parent)
            invalidateView(this.webView)
        }

        // 延迟再尝试一次
        webView.postDelayed({
            invalidateView(view)
            invalidateView(parent)
            invalidateView(this.webView)
        }, 100)
    }

    /**
     * Null-tolerant, so a missing fragment root or parent is skipped. It asks for insets and a
     * layout pass, invalidates now and again on the next animation frame.
     */
    private fun invalidateView(view: View?) {
        view?.apply {
            requestApplyInsets()
            requestLayout() // 强制重新计算布局
            invalidate()
            postInvalidateOnAnimation()
        }
    }

    /**
     * Set in initWeb and cleared to 0 by onReceivedTitle once a real title arrives, so the load
     * time is logged at most once per WebView build.
     */
    var pageStartTime: Long = 0
    /**
     * Filled asynchronously from initData when perf debugging is on. onPageStarted evaluates it
     * directly, or falls back to DebugHelper.injectScript while it is still null or empty.
     */
    var injectedScript: String? = null

    /**
     * Replaced on every rebuild and set to null by destroyWebViewSafely and onDestroyView, which
     * is why every use in this class goes through ?.
     */
    var webView: WebView? = null
    /**
     * The AgentWeb instance around the current WebView. It is null between destroyWebViewSafely
     * and the next initWeb, and during that gap loadUrl and quickCallJs do nothing.
     */
    var bridge: AgentWeb? = null
    /**
     * Inflated once and reused by every AgentWeb build. initWeb first detaches it from its
     * previous parent, because a view can belong to only one parent.
     */
    private val errorPageView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.web_error_page, null)
    }
    /**
     * URL of the most recent failure recorded by showLoadError. The error page's open-in-browser
     * button uses it and does nothing while it is null.
     */
    private var errorUrl: String? = null
    /**
     * Set to true when the renderer dies and reset by each initWeb, so it reflects only the
     * current WebView.
     */
    private var renderProcessGone = false
    private val errorPageBinding: WebErrorPageBinding by lazy {
        WebErrorPageBinding.bind(errorPageView)
    }

    /**
     * Assigned only when perf debugging is on. Each loadUrl cancels the previous job, so at most
     * one script-injection loop runs at a time.
     */
    private var mLoadJob: Job? = null  // 保存加载Job的引用
    /**
     * The page's pending file-chooser callback. Every path below either delivers URIs or null and
     * then clears it, so a chooser never stays open on the page side.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Kept with the callback so createChooserIntent can read the requested MIME types and the
     * multiple-selection mode.
     */
    private var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Both camera fields are set by createCameraIntent. isCameraResult uses them to tell a photo
     * capture apart from a picked file.
     */
    private var cameraImageUri: Uri? = null
    private var cameraImageFile: File? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this). The url, originalUrl, agentEncryId
     * and DNS retry state therefore survive WebView rebuilds but not the fragment.
     */
    val webViewModel: BaseWebViewViewModel by lazy {
        ViewModelProvider(this).get(BaseWebViewViewModel::class.java)
    }

    /**
     * Starts the collectors, loads the debug script, then builds the WebView and configures the
     * refresh layout. The collectors are launched before initWeb, so they are already listening
     * when the first page loads.
     */
    override fun initData() {

        logTiming("initData 开始")

        // Paired with the unregister in onDestroyView. Without it, onMessageEvent would never
        // receive payment results.
        EventBusUtils.register(this)
        // Forwards each uiState loading flag to loadingState. Because that shared flow has no
        // buffer, emit waits until current subscribers have taken the value, and it returns at
        // once when there are none.
        this.lifecycleScope.launch {
            webViewModel.uiState.collect { state ->
                loadingState.emit(state.isLoading)
            }
        }

        // 处理事件
        this.lifecycleScope.launch {
            // The value of the event is ignored: any emission triggers a full rebuild through
            // refreshPage.
            webViewModel.uiEvent.collect {
                refreshPage()
            }
        }

        this.lifecycleScope.launch {
            // Emits the web-debug switch each time it is changed: reload with the debug parameter
            // added or removed.
            LiveRoomNotificationUtils.primaryFlagFlow.collect { flag ->
                run {
                    // Every change of the flag reloads the stored url. The hash-route marker "#/"
                    // is turned into "/" before replaceAppTpParam runs, and loadUrl then applies
                    // getDebugStr.
                    Logger2.print("=============${flag}")
                    val newWebUrl = WebViewConfig.replaceAppTpParam(
                        webViewModel.url?.replace("#/", "/")
                    )
                    loadUrl(newWebUrl, inSubPage = true)
                }
            }
        }

        // 处理专题dialog
        this.lifecycleScope.launch {
            // A null state is skipped. An empty title falls back to the default prompt title, and
            // confirming finishes the whole activity, not just this page.
            webViewModel.topicClickState.collect { topicClickState ->
                topicClickState?.let {
                    val topicTitle = it.title.ifEmpty { "温馨提示" }
                    DialogUtils.showConfirmDialog(
                        requireActivity(),
                        topicTitle,
                        it.content,
                        "确定",
                        "取消",
                        onConfirm = { requireActivity().finish() },
                        onCancel = {}
                    )
                }
            }
        }

        // 处理订阅
        this.lifecycleScope.launch {
            // Shows the subscription notice built from the subscribed title. Confirming rebuilds
            // the WebView and loads the stored url again.
            webViewModel.subscribeState.collect { subscribeState ->
                val content = "您已订阅「" + subscribeState.title + "」的更新，可以正常使用了。"
                DialogUtils.showConfirmDialog(
                    requireActivity(),
                    "温馨提示",
                    content,
                    "确定",
                    "取消",
                    onConfirm = { refreshPage() },
                    onCancel = {}
                )
            }
        }

        // Loads the script concurrently. initWeb and the first load do not wait for it, so an
        // early onPageStarted can still see null and take the fallback path.
        if (DebugHelper.isPerfEnabled()) {
            lifecycleScope.launch {
                injectedScript = DebugHelper.loadInjectedScript()
            }
        }

        // 初始化web
        initWeb()
        // 初始化refreshLayout
        initRefreshLayout()

        // Time since construction, which also covers the collector setup and initWeb.
        logTiming("initData 结束")
    }

    /**
     * The bridge objects are created on first access inside initWeb and live as long as the
     * fragment, so each rebuilt WebView gets the same instances.
     */
    val sdkManager by lazy {
        LingyeAdBridge(this)
    }

    val downloadManager by lazy {
        DownloadManagerInterface(this)
    }

    val lklWebObject by lazy {
        NewAndroidJsBridge(this)
    }
    val androidInterface by lazy {
        NewAndroidInterface(this)
    }

    // 控制全局loading状态，MutableSharedFlow 支持多订阅者
    val loadingState: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow() }

    // ==================== Activity相关 ====================
    abstract fun getContainerView(): ViewGroup
    /**
     * When this returns null, initRefreshLayout and every finishRefresh call are skipped.
     */
    abstract fun getRefreshLayout(): SmartRefreshLayout?

    // ==================== UI相关 ====================
    open fun onTitleChanged(title: String) {}
    /**
     * Receives the host of each started page, the full URL when parsing throws, or a fixed label
     * for an SSL hostname mismatch.
     */
    open fun onUrlChanged(url: String) {}
    open fun onWebUrlUpdated(url: String?) {}
    open fun onConsoleLog(message: String) {}
    /**
     * Consulted only for URLs that WebViewConfig.isTopicPageUrl accepts. Returning true consumes
     * the navigation, and the default false leaves it to AgentWeb.
     */
    open fun shouldHandleRequest(
        view: WebView,
        request: WebResourceRequest?
    ): Boolean = false

    /**
     * WebView准备就绪后的回调
     */
    open fun onWebViewReady() {}

    // ==================== 工具相关 ====================
    open fun getUserAgentSuffix(): String = ""
    /**
     * When true, initWeb makes the WebView, the container and AgentWeb's parent layout transparent
     * and switches the WebView to a software layer.
     */
    open fun isTransparentBackground(): Boolean = false

    // ==================== 网络请求日志 ====================
    private val logger: LogFileOutputUtils by lazy {
        // Both loggers come from DebugHelper. errorTextView uses them as soon as onCreateView
        // runs, while the console and error paths use logger only when perf debugging is on.
        DebugHelper.createLogger()
    }

    private val networkLogger: LogFileOutputUtils by lazy {
        DebugHelper.createNetworkLogger()
    }

    // 懒加载，在真正需要时再初始化
    private val perfInterface by lazy {
        // Registered with the page and used for timing logs only when DebugHelper.isPerfEnabled()
        // returns true.
        PerfInterface(this, logger)
    }

    /**
     * 安卓侧网络日志接口
     */
    private val androidNetworkLogger by lazy {
        RequestLogger(this, networkLogger)
    }

    /**
     * Created in onCreateView and laid over the page. Its starting visibility follows the perf
     * switch here, and onResume applies the switch again.
     */
    private val errorTextView: TextView by lazy {
        DebugHelper.createTextView(this, logger, networkLogger).also {

            // 根据性能调试开关设置初始可见性
            if (DebugHelper.isPerfEnabled()) {
                ViewUtils.show(it)
            } else {
                ViewUtils.hide(it)
            }
        }
    }

    private val refreshHelper by lazy {
        // Reads the current WebView on every call: whether it can still scroll up, and its content
        // height, which is 0 when there is no WebView. canRefresh and the VzanPullRefresh bridge
        // are built on this object.
        ScrollChecker({ webView?.canScrollVertically(-1) == true }, { webView?.contentHeight ?: 0 })
    }

    /**
     * Both timestamps are taken at construction. createTime feeds the perf logs, and
     * fragmentStartTime feeds logTiming.
     */
    private val createTime = System.currentTimeMillis()

    // 启动时间记录
    private val fragmentStartTime = System.currentTimeMillis()
    private val logTag = "Web===>"
    private val assetsCacheManager by lazy {
        WebAssetsCacheManager.getInstance(requireContext())
    }

    // 详细耗时统计方法
    fun logTiming(message: String) {
        // Prefixes the message with class name, hash code and elapsed time. For example, 250 ms
        // after construction it logs "[Name@hash][250ms] message".
        val elapsed = System.currentTimeMillis() - fragmentStartTime
        val fragmentName = this.javaClass.simpleName
        val fragmentId = this.hashCode()
        Logger2.debug("WebTime ==>", "[$fragmentName@$fragmentId][${elapsed}ms] $message")
    }

    /**
     * Always creates a new WebView and a new AgentWeb. The refresh and renderer-crash paths call
     * destroyWebViewSafely first so the old pair is released.
     */
    private fun initWeb() {
        logTiming("initWeb 开始")
        Logger2.print("=======initWeb========$this")

        pageStartTime = System.currentTimeMillis()
        // A fresh renderer is about to start, so the crash flag is cleared.
        renderProcessGone = false
        Logger2.debug(logTag, "initWeb")

        // setWebContentsDebuggingEnabled is process-wide, so this switch applies to every WebView
        // in the app, not only this one.
        WebView.setWebContentsDebuggingEnabled(SpUtils.isDebugWebWithinDay())

        val begin = System.currentTimeMillis()
        webView = WebView(requireActivity()).apply {
            // Reports each finger-down to refreshHelper. Returning false keeps the WebView
            // handling the touch itself.
            setOnTouchListener { _, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        refreshHelper.onPageStarted()
                    }
                }
                false
            }

            // A transparent background is paired with a software layer. Otherwise the default
            // layer type is used.
            if (isTransparentBackground()) {
                setBackgroundColor(Color.TRANSPARENT)
                setBackgroundResource(android.R.color.transparent)
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            } else {
                setLayerType(View.LAYER_TYPE_NONE, null)
            }
        }
        val time = System.currentTimeMillis() - begin
        Logger2.debug(logTag, "create webview >>> $time ms, ${webView.toString()}")

        val settings = webView?.settings
        if (settings != null) {
            // Both suffixes are appended to the fresh WebView's default agent. Since each rebuild
            // starts from a new default, the agent becomes default + getUserAgentSuffix() +
            // WebViewConfig.webUA, with no repeats.
            settings.userAgentString = settings.userAgentString + getUserAgentSuffix()
            settings.userAgentString = settings.userAgentString + WebViewConfig.webUA
        }

        // JavaScript is needed for the bridge objects and injected scripts. DOM storage is needed
        // by the page's localStorage, including the key refreshPage removes.
        settings?.javaScriptEnabled = true
        settings?.domStorageEnabled = true // 确保 domStorage 启用
        // Lets page media start without a tap.
        settings?.mediaPlaybackRequiresUserGesture = false
        settings?.cacheMode = WebSettings.LOAD_DEFAULT
        settings?.setDefaultTextEncodingName("UTF-8")

        // 清除之前的视图
        errorPageView.parent?.let {
            (it as ViewGroup).removeView(errorPageView)
        }
        // Removes the previous AgentWeb layout before the new one is attached to the same
        // container.
        getContainerView().removeAllViews()

        if (isTransparentBackground()) {
            getContainerView().setBackgroundColor(Color.TRANSPARENT)
        }

        // Wraps the WebView built above with the shared clients, the reused error view, strict
        // security checking and a prompt before opening other apps. get() returns the instance
        // without loading a URL, and loading is left to loadUrl.
        bridge = AgentWeb.with(this)
            .setAgentWebParent(getContainerView(), LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .setWebChromeClient(chromeClient)
            .setWebViewClient(webViewClient)
            .setMainFrameErrorView(errorPageView)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setWebView(webView)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .get()

        // AgentWeb places the WebView inside its own parent layout, so that layout is cleared as
        // well or it would show through.
        if (isTransparentBackground()) {
            bridge?.webCreator?.webParentLayout?.setBackgroundColor(Color.TRANSPARENT)
            bridge?.webCreator?.webView?.apply {
                setBackgroundColor(Color.TRANSPARENT)
                setBackgroundResource(android.R.color.transparent)
            }
        }

        // Exposes the bridge objects to page scripts under these global names. They are added
        // again on every rebuild because each new WebView starts without them.
        bridge?.jsInterfaceHolder?.addJavaObject("LKLWebObject", lklWebObject)
        bridge?.jsInterfaceHolder?.addJavaObject("android", androidInterface)
        bridge?.jsInterfaceHolder?.addJavaObject("sdkManager", sdkManager)
        bridge?.jsInterfaceHolder?.addJavaObject("downloadManager", downloadManager)

        // Lets the page report its scroll state to refreshHelper, which then decides whether
        // pull-to-refresh may start.
        bridge?.jsInterfaceHolder?.addJavaObject("VzanPullRefresh", refreshHelper.jsBridge)

        // The perf and network-log bridges exist on the page only while perf debugging is on.
        if (DebugHelper.isPerfEnabled()) {
            bridge?.jsInterfaceHolder?.addJavaObject("PerfInterface", perfInterface)
            bridge?.jsInterfaceHolder?.addJavaObject("AndroidNetworkLogger", androidNetworkLogger)
        }

        // 设置WebView参数，解决自适应问题
        webView?.settings?.let { settings ->
            settings.useWideViewPort = true
            // Wide viewport plus overview mode fit the page to the screen width. Zoom works by
            // gesture with the buttons hidden, and textZoom 100 keeps text at 100% regardless of
            // the system font size.
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.textZoom = 100
            // 设置布局自适应
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }

        // The binding is reused, so this listener is simply set again on each rebuild. It opens
        // the last failed URL in an external app.
        errorPageBinding.btnOpenBrowser.setOnClickListener {
            Logger2.print("=========mErrorPageViewBinding=========")
            errorUrl?.let {
                openExternalUrl(url = it)
            }
        }

        // 通知子类 WebView 已准备就绪
        onWebViewReady()

        if (DebugHelper.isPerfEnabled()) {
            // Measured from fragment construction, so the figure includes everything up to the end
            // of this initWeb call.
            perfInterface.logPerf("${this.javaClass.simpleName} 页面初始化耗时：${System.currentTimeMillis() - createTime} ms")
            Logger2.debug(
                "Perf===>",
                "${this.javaClass.simpleName} 页面启动耗时：${System.currentTimeMillis() - createTime} ms"
            )
        }

        logTiming("initWeb 结束")
    }

    /**
     * Each call cancels any pending injection loop, rewrites the URL, syncs cookies and then loads
     * through AgentWeb.
     */
    @SuppressLint("WebViewApiAvailability")
    fun loadUrl(url: String?, inSubPage: Boolean = false) {
        logTiming("loadUrl 开始 $url")

        mLoadJob?.cancel() // 取消之前的Job

        Logger2.error(logTag, "=====loadUrl=fragment==${this}")

        // Only the first call changes this mark. Later calls find it already set.
        if (!webViewModel.isFirstLoadDone()) {
            // 标记首次加载完成
            webViewModel.markFirstLoadDone()
        }

        // A URL carrying "debug=" does not replace originalUrl, so debug-decorated reloads keep
        // the undecorated address. For example, "…?debug=1" leaves it unchanged.
        if (url != null && !url.contains("debug="))
            webViewModel.originalUrl = url

        // The stored url is the transformed one: app-type parameters first, then the debug string.
        // Later reloads reuse it and go through the same transforms again.
        webViewModel.url = WebViewConfig.replaceAppTpParam(url)
        webViewModel.url = WebViewConfig.getDebugStr(webViewModel.url)

        // Expired cookies are cleared before syncCookiesForUrl writes the fresh set.
        AgentWebConfig.removeExpiredCookies()

        try {
            // syncCookiesForUrl writes the cookies and returns a diagnostic string that is
            // uploaded here. Any exception is swallowed so that loading still happens.
            LogUploadInfoUtils.uploadInfo(7001, "0", 0, syncCookiesForUrl(webViewModel.url))
        } catch (e: Exception) {

        }

        Logger2.trace("SonicFragment", "[loadUrl] start, url=${webViewModel.url}")
        Logger2.trace("SonicFragment", "[loadUrl] Sonic Session 已创建并绑定 WebView")

        // urlLoader is null while bridge is null, and then nothing is loaded.
        val agentWeb = bridge?.urlLoader
        agentWeb?.loadUrl(webViewModel.url)

        logTiming("loadUrl 结束 ${webViewModel.url}")

        if (DebugHelper.isPerfEnabled()) {
            // Runs in the view's lifecycle scope so the loop ends when the view is destroyed. The
            // script is fetched once, then evaluated 10 times at 3, 6, … 30 seconds, and the break
            // at i == 10 skips the trailing delay.
            mLoadJob = viewLifecycleOwner.lifecycleScope.launch {
                // 先获取待注入的脚本
                val cachedScript = DebugHelper.pollInjectedScript()

                // 延迟 3 秒（先等页面加载稳定）
                delay(3000)

                for (i in 1..10) {

                    // 脚本不为空时注入
                    cachedScript?.let { script ->
                        if (script.isNotEmpty())
                            webView?.evaluateJavascript(script, null)
                    }

                    if (i == 10) {
                        break
                    }

                    // 每次间隔 3 秒
                    delay(3000)
                }
            }
        }
    }

    /**
     * 打开外部浏览器
     */
    @SuppressLint("UnsafeImplicitIntentLaunch")
    fun openExternalUrl(url: String) {
        // Hands the URL to any app that handles ACTION_VIEW for it.
        val uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * 更新URL并刷新页面
     */
    fun reloadWithUrl(url: String?) {
        // refreshPage rebuilds the WebView and loadUrl applies the parameter transforms to this
        // new value.
        webViewModel.url = url
        refreshPage()
    }

    /**
     * Loads [url], or reloads the current page when [url] is empty.
     */
    override fun reloadPage(url: String) {
        if (url.isEmpty()) refreshPage() else reloadWithUrl(url)
    }

    /**
     * 重新加载当前Fragment的Web页面
     */
    fun refreshPage(isRefresh: Boolean = true) {
        // 检查Fragment是否仍然有效
        if (!isAdded || isDetached || requireActivity().isFinishing) {
            Logger2.error(logTag, "Fragment状态不正确，无法执行刷新操作")
            return
        }

        // After the attachment checks, a destroyed view or an empty stored url makes the refresh a
        // no-op that is only logged.
        if (view == null) {
            Logger2.error(logTag, "toRefresh: View 已销毁，跳过刷新")
            return
        }

        // 检查WebView URL是否有效
        if (webViewModel.url.isNullOrEmpty()) {
            Logger2.error(logTag, "toRefresh: WebView URL 为空")
            return
        }

        Logger2.print("======toRefresh=====33==" + webViewModel.url)

        // Done before either kind of reload. localStorage belongs to the origin, not to this
        // WebView instance, so it would survive the rebuild otherwise.
        webView?.deleteLocalStorageKey("Authorization")
        // True performs a full rebuild in a coroutine, which checks the fragment state again
        // because it runs later. False reloads the stored url in the existing WebView.
        if (isRefresh) {
            // 使用lifecycleScope启动协程
            lifecycleScope.launch {
                // 将操作切换到主线程执行
                withContext(Dispatchers.Main) {
                    // 检查Fragment和WebView是否仍然有效
                    if (isAdded && !isDetached && !requireActivity().isFinishing && webView != null) {
                        // Order matters: loadUrl needs the bridge that initWeb creates, and
                        // initWeb expects the old WebView to be released first.
                        destroyWebViewSafely()
                        initWeb()
                        loadUrl(webViewModel.url)
                    } else {
                        Logger2.error(logTag, "toRefresh: Fragment或WebView状态无效，取消刷新操作${webViewModel.url}")
                    }
                }
            }
        } else {
            loadUrl(webViewModel.url)
        }
    }

    /**
     * After going back from a YeePay payment page: loads the page again so that it shows the
     * payment's result.
     */
    fun handlePayBack() {
        // isRefresh is false, so the WebView and bridge are kept and only loadUrl runs again with
        // the stored url.
        refreshPage(isRefresh = false)
    }

    /**
     * 获取渲染进程是否已关闭的状态
     */
    fun isRenderProcessGone(): Boolean {
        // True from a renderer crash until the next initWeb resets it.
        return renderProcessGone
    }

    /**
     * 设置渲染进程状态
     */
    fun setRenderProcessGone(gone: Boolean) {
        renderProcessGone = gone
    }

    /**
     * 更新视图可见性设置
     */
    fun updateViewVisibility(textView: View) {
        // Visible only while the debug-web switch in SpUtils is on.
        if (SpUtils.isDebugWebWithinDay()) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * 设置屏幕方向
     */
    fun setScreenOrientation(orientation: Int) {
        // isAdded is checked first, so requireActivity is never reached on a detached fragment,
        // and the call is a no-op there.
        if (isAdded && !requireActivity().isFinishing) {
            requireActivity().requestedOrientation = orientation
        }
    }

    /**
     * Created once with the fragment and installed into every AgentWeb build. Its fullscreen state
     * therefore carries over rebuilds.
     */
    private val chromeClient = object : AgentWebChromeClient() {

        // Non-null exactly while a fullscreen view is attached to the decor view.
        private var customView: View? = null
        private var customViewCallback: WebChromeClient.CustomViewCallback? = null

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            try {
                val message = consoleMessage?.message()
                val lineNumber = consoleMessage?.lineNumber()
                val sourceId = consoleMessage?.sourceId()
                val msgLevel = consoleMessage?.messageLevel()

                // Every message goes to onConsoleLog. The level then chooses the log channel, and
                // only errors reach the perf logger.
                onConsoleLog("onConsoleMessage msgLevel = $msgLevel message = $message lineNumber = $lineNumber sourceId = $sourceId ")

                when (msgLevel) {
                    ConsoleMessage.MessageLevel.ERROR -> {
                        if (DebugHelper.isPerfEnabled()) {
                            logger.logD("onConsoleMessage msgLevel = $msgLevel message = $message lineNumber = $lineNumber sourceId = $sourceId ")
                        }
                        Logger2.error("WebView_JS_ERROR", "错误：$message | 行号：$lineNumber | 文件：$sourceId")
                    }

                    ConsoleMessage.MessageLevel.WARNING -> {
                        Logger2.warn("WebView_JS_WARN", "警告：$message")
                    }

                    else -> { // LOG、TIP、DEBUG 等级别
                        Logger2.debug("WebView_JS_LOG", "日志：$message")
                    }
                }
            } catch (e: Exception) {
                Logger2.print("onConsoleMessage：$e")
            }
            // Returning true marks the message as handled.
            return true
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            Logger2.debug(logTag, "onReceivedTitle title = $title")
            // Titles that are empty or contain the loading word are ignored. Once a real title
            // arrives, pageStartTime is set to 0, so for example a start at 1000 and a title at
            // 1800 logs 800 ms only once.
            if (title.isNotEmpty() && !title.contains("加载") && pageStartTime != 0L) {
                // 这里认为网页主要内容已经开始显示
                val loadTime = System.currentTimeMillis()
                Logger2.debug(
                    logTag,
                    "加载耗时: ${loadTime - pageStartTime} ms, url=${view.url}"
                )
                pageStartTime = 0
            }

            onTitleChanged(title)
        }

        override fun onShowCustomView(
            view: View?,
            callback: WebChromeClient.CustomViewCallback?
        ) {
            // 如果当前已经有全屏视图，先退出
            if (customView != null) {
                // A second request while fullscreen is refused at once through the new callback,
                // and the current view stays.
                callback?.onCustomViewHidden()
                return
            }

            // 1. 把全屏视图添加到根布局
            customView = view
            customViewCallback = callback
            // Added to the decor view so it covers the whole window, including this fragment.
            val rootView = requireActivity().window.decorView as ViewGroup
            rootView.addView(customView)
            // 2. 隐藏顶部状态栏
            requireActivity().window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // 3. 根据H5指定的方向设置屏幕方向，未指定时默认横屏
            val tempStorageValue = NewAndroidInterface.orientation
            // The hint set by the page is read once and cleared, so a later fullscreen without a
            // new hint falls back to landscape. "portrait" maps to sensor rotation, and anything
            // else maps to landscape.
            NewAndroidInterface.orientation = null
            when (tempStorageValue) {
                "landscape" -> {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                "portrait" -> {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                else -> {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }

        override fun onHideCustomView() {
            // 1. 从根布局移除全屏视图
            val rootView = customView ?: return

            val realRootView = requireActivity().window.decorView as ViewGroup
            realRootView.removeView(rootView)
            customView = null

            // 2. 恢复状态栏
            requireActivity().window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)

            // 3. 恢复竖屏
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

            // 4. 回调销毁（通知H5关闭全屏）
            customViewCallback?.onCustomViewHidden()
            // Cleared after notifying the page so the next onShowCustomView starts clean.
            customViewCallback = null
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // A chooser still pending from an earlier request is answered with null before the new
            // one replaces it.
            this@BaseWebViewFragment.filePathCallback?.onReceiveValue(null)

            // 保存回调和参数
            this@BaseWebViewFragment.filePathCallback = filePathCallback
            this@BaseWebViewFragment.fileChooserParams = fileChooserParams
            // Deletes a leftover capture file only if it is empty and forgets it, so the previous
            // capture cannot be taken as this result.
            clearCameraFile()

            // 根据接受的类型决定启动哪种选择器
            val acceptsImages = acceptsImageInput(fileChooserParams)

            // 需要相机权限时先申请，否则直接启动文件选择器
            if (acceptsImages && hasCameraPermission()) {
                // hasCameraPermission returns true when the permission is missing. In that case
                // the permission is requested first and its result becomes acceptsImages: denial
                // opens a chooser without a camera entry, while an existing grant goes straight to
                // the chooser with one.
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            } else {
                launchFileChooser(acceptsImages)
            }
            // True means this fragment now owns the callback and must answer it.
            return true
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            if (request != null) {
                // 检查是否是DRM权限请求（包含 PROTECTED_MEDIA_ID 资源）
                val resources = request.resources
                // Only DRM media requests are granted, and only that resource, on the main thread.
                // Every other request, and a null one, goes to AgentWeb's default handling.
                if (resources != null && resources.contains(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            request.grant(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID))
                        }
                    }
                } else {
                    super.onPermissionRequest(request)
                }
                return
            }
            super.onPermissionRequest(request)
        }
    }

    /**
     * Any failure to launch answers the page with null, so its chooser does not hang.
     */
    private fun launchFileChooser(acceptsImages: Boolean) {
        val chooserIntent = createChooserIntent(acceptsImages) ?: run {
            resetFileChooserCallback()
            return
        }

        try {
            fileChooserLauncher.launch(chooserIntent)
        } catch (throwable: Exception) {
            Logger2.error(logTag, "launchFileChooser failed: ${throwable.message}")
            resetFileChooserCallback()
        }
    }

    // 文件选择结果的 Launcher
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        handleFileChooserResult(result.resultCode, result.data)
    }

    /**
     * Both launchers are registered as field initializers during construction, which the Activity
     * Result API requires before the fragment reaches STARTED.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        launchFileChooser(granted)
    }

    private fun handleFileChooserResult(resultCode: Int, data: Intent?) {
        // Ignores a result when the callback was already cleared, for example by onDestroyView.
        val callback = filePathCallback ?: return
        // Cancellation or any code other than RESULT_OK answers null.
        if (resultCode != Activity.RESULT_OK) {
            resetFileChooserCallback()
            return
        }

        // A camera capture sends the prepared file URI, a pick sends the returned URIs, and an
        // empty result is reported as null rather than an empty array.
        val results = if (isCameraResult(data)) {
            cameraImageUri?.let { arrayOf(it) } ?: emptyArray()
        } else {
            parseUris(data)
        }

        callback.onReceiveValue(if (results.isEmpty()) null else results)
        // Cleared after delivery so that later results are ignored.
        clearPendingCallbacks()
    }

    private fun resetFileChooserCallback() {
        // Answers null before clearing, so the page learns the chooser ended.
        filePathCallback?.onReceiveValue(null)
        clearPendingCallbacks()
    }

    /**
     * clearCameraFile deletes the file only when it is empty, so a captured photo stays on disk.
     * cameraImageUri is left in place, but isCameraResult also needs cameraImageFile, which is
     * cleared here.
     */
    private fun clearPendingCallbacks() {
        filePathCallback = null
        fileChooserParams = null
        clearCameraFile()
    }

    /**
     * Created once with the fragment and installed into each AgentWeb build.
     */
    private val webViewClient = object : AgentWebViewClient() {
        // Because this client is reused, the first-finish perf log appears once per fragment, not
        // once per rebuild.
        private var mIsFirstPageFinished = true

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            logTiming("onPageCommitVisible")

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            logTiming("onPageFinished $url")
            // Every page finish ends the retry phase set by retryDnsLookup. The retry count itself
            // is left unchanged.
            webViewModel.isDnsRetrying = false

            Logger2.trace("SonicFragment", "[onPageFinished] url=$url")

            Logger2.debug(logTag, "WebViewClient.onPageFinished p1 = $url")

            super.onPageFinished(view, url)
            // Runs the hook after AgentWeb's own handling. Subclasses that override the hook lose
            // the refresh-key script and finishRefresh unless they call super.
            onPageFinishedExtra(view, url)

            // 页面加载耗时日志
            if (DebugHelper.isPerfEnabled()) {
                perfInterface.logPerf(
                    "${this@BaseWebViewFragment.javaClass.simpleName} onPageFinished 界面从打开到加载完成耗时 ${System.currentTimeMillis() - createTime} ms",
                )

                if (mIsFirstPageFinished) {
                    Logger2.debug(
                        "Perf===>",
                        "onPageFinished 界面从打开到加载完成耗时 ${System.currentTimeMillis() - createTime} ms"
                    )
                    mIsFirstPageFinished = false
                }
            }
        }

        /**
         * 重写此方法才能够获取开始加载的url
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            logTiming("onPageStarted $url")

            Logger2.trace("SonicFragment", "[onPageStarted] url=$url")

            // Cookies are synced on every page start, so in-page navigations get them too. The
            // returned diagnostic string is uploaded only for URLs containing the checkorder path.
            var remoteIp: String? = null
            try {
                remoteIp = syncCookiesForUrl(url)

                // 订单接口上传Cookie信息
                if (url?.contains("live/m/order/checkorder") == true) {
                    try {
                        LogUploadInfoUtils.uploadInfo(7001, "0", 0, remoteIp)
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            url?.let { currentUrl ->
                try {
                    val uri = URI(currentUrl)
                    onUrlChanged(uri.host)
                } catch (e: Exception) {
                    onUrlChanged(currentUrl)
                }
            }

            super.onPageStarted(view, url, favicon)

            // 在页面开始时注入脚本
            if (DebugHelper.isPerfEnabled()) {
                // Uses the preloaded script when it is ready. Otherwise DebugHelper injects one
                // asynchronously.
                val script = injectedScript
                if (!script.isNullOrEmpty()) {
                    webView?.evaluateJavascript(script, null)
                } else {
                    lifecycleScope.launch {
                        DebugHelper.injectScript(this@BaseWebViewFragment)
                    }
                }
            }

            // 调用开始加载扩展方法
            onPageStartedExtra(view, url, favicon)

            Logger2.debug(logTag, "WebViewClient.onPageStarted p1 = $url")

        }

        override fun onReceivedError(
            p0: WebView?,
            p1: WebResourceRequest?,
            p2: WebResourceError?
        ) {
            super.onReceivedError(p0, p1, p2)

            // Only main-frame failures are reported to refreshHelper. Subresource failures leave
            // its state alone.
            if (p1?.isForMainFrame == true) {
                refreshHelper.onMainFrameError()
            }

            if (DebugHelper.isPerfEnabled()) {
                logger.logE("onReceivedError errorCode = ${p2?.errorCode} description = ${p2?.description} url = ${p0?.url}")
            }

            // Missing error details become -1 and the unknown-error text.
            val errorCode = p2?.errorCode ?: -1
            val errorDescription = p2?.description?.toString() ?: "未知错误"

            // 主页面的连接类错误走DNS重试，其它情况显示错误信息
            when (errorCode) {
                // Connect, host-lookup, SSL-handshake and timeout failures on the main frame go to
                // retryDnsLookup, and on subresources they only set the error text. showLoadError
                // fills the text of the error view but does not show it.
                WebViewClient.ERROR_CONNECT -> {
                    val requestUrl = p1?.url?.toString() ?: webViewModel.url
                    if (p1?.isForMainFrame == true) {
                        retryDnsLookup(requestUrl, errorDescription)
                    } else {
                        showLoadError(errorCode, "无法连接到服务器", p1?.url)
                    }
                }

                WebViewClient.ERROR_HOST_LOOKUP -> {
                    // DNS解析失败
                    val requestUrl = p1?.url?.toString() ?: webViewModel.url
                    if (p1?.isForMainFrame == true) {
                        retryDnsLookup(requestUrl, errorDescription)
                    } else {
                        showLoadError(errorCode, "无法解析域名，请检查网络连接", p1?.url)
                    }
                }

                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {
                    // SSL握手失败
                    val requestUrl = p1?.url?.toString() ?: webViewModel.url
                    if (p1?.isForMainFrame == true) {
                        retryDnsLookup(requestUrl, errorDescription)
                    } else {
                        showLoadError(errorCode, "SSL连接建立失败", p1?.url)
                    }
                }

                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                    // URL schema 不被应用程序支持
                    showLoadError(errorCode, "不支持的URL协议", p1?.url)
                }

                WebViewClient.ERROR_REDIRECT_LOOP -> {
                    showLoadError(errorCode, "页面重定向循环", p1?.url)
                }

                WebViewClient.ERROR_TIMEOUT -> {
                    // 连接超时
                    val requestUrl = p1?.url?.toString() ?: webViewModel.url
                    if (p1?.isForMainFrame == true) {
                        retryDnsLookup(requestUrl, errorDescription)
                    } else {
                        showLoadError(errorCode, "连接服务器超时", p1?.url)
                    }
                }

                else -> {
                    // 其他错误
                    showLoadError(errorCode, errorDescription, p1?.url)
                }
            }
        }

        override fun onReceivedHttpError(
            p0: WebView?,
            p1: WebResourceRequest?,
            p2: WebResourceResponse?
        ) {
            super.onReceivedHttpError(p0, p1, p2)

            // Like onReceivedError, only the main frame affects refreshHelper.
            if (p1?.isForMainFrame == true) {
                refreshHelper.onMainFrameError()
            }

            if (DebugHelper.isPerfEnabled()) {
                logger.logE("onReceivedHttpError p2 = ${p2?.statusCode} url = ${p0?.url}")
            }

            // A missing response becomes 0. Any HTTP error, whether main frame or subresource,
            // overwrites the error text and errorUrl.
            val statusCode = p2?.statusCode ?: 0

            // 根据 HTTP 错误码显示不同的错误信息
            when (statusCode) {
                403 -> {
                    // 禁止访问
                    showLoadError(statusCode, "您没有权限访问该页面", p1?.url)
                }

                404 -> {
                    // 页面不存在
                    showLoadError(statusCode, "访问的页面不存在", p1?.url)
                }

                500 -> {
                    // 服务器内部错误
                    showLoadError(statusCode, "服务器内部错误", p1?.url)
                }

                502 -> {
                    // 网关错误
                    showLoadError(statusCode, "网关响应无效", p1?.url)
                }

                503 -> {
                    // 服务不可用
                    showLoadError(statusCode, "服务器暂时无法处理请求", p1?.url)
                }

                else -> {
                    // 其他 HTTP 错误
                    showLoadError(statusCode, "HTTP错误", p1?.url)
                }
            }
        }

        // Records the crash, collects memory details, uploads them, rebuilds the WebView when the
        // activity is still alive, and returns true so the app keeps running without the dead
        // renderer.
        override fun onRenderProcessGone(
            view: WebView?,
            detail: RenderProcessGoneDetail?
        ): Boolean {
            // 设置标志，表示渲染进程已关闭
            renderProcessGone = true

            var memoryInfo = ""
            var webViewMemory = ""

            try {
                memoryInfo = MemoryUtils.getAppMemoryInfo(requireContext())
                // The WebView package query exists only on API 26 and above, so older versions get
                // a fixed note.
                val webViewInfo =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            val currentWebViewPackage = WebView.getCurrentWebViewPackage()
                            if (currentWebViewPackage != null) {
                                "WebView 版本：${currentWebViewPackage.versionName}, 包名：${currentWebViewPackage.packageName}"
                            } else {
                                "无法获取 WebView 信息"
                            }
                        } catch (e: Exception) {
                            "获取 WebView 信息失败：${e.message}"
                        }
                    } else {
                        "Android 版本过低，无法获取详细信息"
                    }
                // The memory text has its newlines replaced with "|" in the uploads that follow.
                // Those uploads happen only on API 26 and above, where didCrash separates a crash
                // from a kill for memory.
                webViewMemory = MemoryUtils.getWebViewMemoryUsage(webViewInfo)
                Logger2.error("MemoryInfo", "$memoryInfo\n$webViewMemory")
            } catch (e: Exception) {
                Logger2.error("MemoryInfo", "获取内存信息失败：${e.message}")
            }

            // 上传日志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 检查渲染进程是否崩溃
                if (detail?.didCrash() == true) {
                    // 进程因崩溃被终止
                    LogUploadInfoUtils.uploadInfo(
                        7003,
                        "0",
                        0,
                        "&event=onRenderProcessGone&detail=崩溃了&memory_info=${memoryInfo.replace("\n","|")}&webViewMemory=$webViewMemory"
                    )

                } else {
                    // 进程因其他原因被终止，通常是由于系统内存不足
                    LogUploadInfoUtils.uploadInfo(
                        7003,
                        "0",
                        0,
                        "&event=onRenderProcessGone&detail=系统因内存不足终止了渲染进程&memory_info=${memoryInfo.replace("\n","|")}&webViewMemory=$webViewMemory"
                    )
                }
            }

            // Rebuilds only while the activity is alive. A failure inside the rebuild shows the
            // retry toast, and a failure to launch the coroutine is only logged.
            if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                // 只有在Activity处于前台时才立即处理
                try {
                    // 使用协程重建WebView
                    lifecycleScope.launch {
                        try {
                            destroyWebViewSafely()
                            initWeb()
                            loadUrl(webViewModel.url)
                        } catch (e: Exception) {
                            handleRefreshError()
                        }
                    }
                } catch (e: Exception) {
                    // 处理重建过程中的异常
                    Logger2.error(logTag, "onRenderProcessGone 处理异常: ${e.message}")
                }
            } else {
                Logger2.error(logTag, "onRenderProcessGone: Activity不在前台，将在onResume时自动恢复")
            }

            return true
        }

        override fun onReceivedSslError(
            p0: WebView?,
            p1: SslErrorHandler?,
            p2: SslError?
        ) {
            if (DebugHelper.isPerfEnabled()) {
                logger.logE("onReceivedSslError url = ${p0?.url}")
            }

            // Every SSL error cancels the load. A hostname mismatch is also reported through
            // onUrlChanged, and exceptions are ignored.
            try {
                // SSL错误处理
                if (p2?.primaryError == SslError.SSL_IDMISMATCH) {
                    onUrlChanged("SSL ERR(Hostname Mismatch)")
                }
                p1?.cancel()
            } catch (e: Exception) {
            }

            Logger2.error(logTag, "WebViewClient.onReceivedSslError url = ${p0?.url} p2 = ${p2?.toString()}")
        }

        override fun shouldOverrideUrlLoading(
            p0: WebView,
            p1: WebResourceRequest?
        ): Boolean {
            // A null request gives the text "null" here, because toString is called on a null
            // value.
            val url = p1?.url.toString()
            Logger2.debug(
                logTag,
                "WebViewClient.shouldOverrideUrlLoading url = $url",
            )

            // 检查用户设置的原生个人中心
            if (SpUtils.isNativeMine() && url.contains("/mine/index")) {
                Logger2.debug(logTag, "shouldOverrideUrlLoading 拦截个人中心跳转: $url")
                WebViewConfig.goCenter()
                return true
            }

            // Topic-page URLs go to the subclass hook first. All other URLs, and topic pages it
            // declines, follow AgentWeb's default.
            return if (WebViewConfig.isTopicPageUrl(url) && shouldHandleRequest(p0, p1)) {
                true
            } else {
                super.shouldOverrideUrlLoading(p0, p1)
            }
        }

        // WebView calls this off the UI thread. A cached response from SyteTiaUtils is wrapped for
        // the WebView. If the wrapping throws, its stream is closed, the error is logged, and null
        // is returned, which lets the WebView fetch the resource from the network.
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (request?.isForMainFrame == true) {
                logTiming("shouldInterceptRequest 主页面请求")
            }

            val url = request?.url
            val method = request?.method
            val headers = request?.requestHeaders
            val isForMainFrame = request?.isForMainFrame
            // Interception is tried only when all four request fields are present. Otherwise the
            // request goes to the default handling.
            if (url != null && method != null && headers != null && isForMainFrame != null) {
                val response = SyteTiaUtils.intercept(
                    H5ResourceRequest(
                        uri = url,
                        method = method,
                        requestHeaders = headers,
                        isForMainFrame = isForMainFrame
                    )
                )
                if (response != null) {
                    return runCatching {
                        WebResourceResponse(
                            response.mimeType,
                            response.encoding,
                            response.statusCode,
                            response.reasonPhrase,
                            response.responseHeaders,
                            response.data
                        )
                    }.onFailure { error ->
                        runCatching { response.data.close() }
                        SyteTiaUtils.log("WebView缓存响应适配失败", error)
                    }.getOrNull()
                }
            }

            return super.shouldInterceptRequest(view, request)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logTiming("onCreateView 开始")
        Logger2.info("onCreateView")
        // The tag marks a view this method already wrapped. If it is still inside its wrapper,
        // that wrapper is returned again instead of wrapping a second time.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        // 已经包装过的页面直接返回外层容器
        val tag = view.getTag(R.id.base_webview_root_view)
        val parent = view.parent
        if (tag != null && parent is ViewGroup) {
            return parent
        }
        (parent as? ViewGroup)?.removeView(view)
        (errorTextView.parent as? ViewGroup)?.removeView(errorTextView)

        // A fresh FrameLayout holds the page view full-size and the debug text view on top. Both
        // were detached from any earlier parent just before.
        val rootView = FrameLayout(requireContext())
        rootView.addView(view, FrameLayout.LayoutParams(-1, -1))
        rootView.addView(errorTextView)
        view.setTag(R.id.base_webview_root_view, "is init page")
        logTiming("onCreateView 结束")
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Applies the perf switch again in case it changed while the page was in the background.
        ViewUtils.setVisible(errorTextView, DebugHelper.isPerfEnabled())

        // WebView生命周期管理
        webView?.resumeTimers()
        // resumeTimers resumes JavaScript timers for every WebView in the process. A hidden
        // fragment keeps its WebView paused, matching onHiddenChanged.
        if (!isHidden) {
            webView?.onResume()
        }
    }

    override fun onPause() {
        // pauseTimers is process-wide, so other WebViews also stop running timers while this
        // fragment is paused.
        webView?.onPause()
        webView?.pauseTimers()
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            webView?.onPause()
        } else {
            webView?.onResume()
        }
    }

    /**
     * Answers any pending chooser, stops event delivery, then tears down AgentWeb and the WebView.
     * bridge is left set here.
     */
    override fun onDestroyView() {
        Logger2.debug(logTag, "onDestroyView")

        // 取消所有待处理的文件选择请求
        resetFileChooserCallback()

        EventBusUtils.unregister(this)
        bridge?.webLifeCycle?.onDestroy()

        webView?.destroy()
        webView = null

        super.onDestroyView()
    }

    /**
     * Delivered on the main thread. Each handled case sends a JSON message to the page's
     * __VzanAppChannelMessage through AgentWeb, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    open fun onMessageEvent(event: MessageEvent<Any>) {
        when (event.code) {
            655361 -> {
                val data = event.data
                if (data != null) {
                    if (data is WXLaunchMiniProgram.Resp) {
                        Logger2.print("miniApp res ===========data==$data")
                        // Only this response type is forwarded. It carries the mini-program's
                        // extMsg and the stored order id.
                        if (data.type == 19) {
                            val extraData = data.extMsg
                            val jsonObject = JSONObject()
                            jsonObject.put("type", "miniAppBackToApp")
                            jsonObject.put("params", extraData)
                            //支付成功或失败通过订单号去向服务器获取对应状态
                            jsonObject.put("orderId", WebViewConfig.orderId)
                            bridge?.jsAccessEntrace
                                ?.quickCallJs("__VzanAppChannelMessage", jsonObject.toString())

                        }

                    } else if (data is WXOpenBusinessView.Resp) {
                        // An extMsg whose "code" is "0", such as {"code":"0"}, tells the page to
                        // open its success page if the channel function exists. Other codes do
                        // nothing, and bad JSON is only logged.
                        this@BaseWebViewFragment.lifecycleScope.launch {
                            val extMsg = data.extMsg
                            if (!extMsg.isNullOrEmpty()) {
                                try {
                                    val code = JSONObject(extMsg).getString("code")
                                    if (code == "0") {
                                        webView?.evaluateJavascript(
                                            """(function() { if (window.__VzanAppChannelMessage) { window.__VzanAppChannelMessage("gotoSuccessPage()"); } })()""",
                                            null
                                        )
                                    }
                                } catch (e: Exception) {
                                    Logger2.error(logTag, "JSON解析错误: ${e.message}")
                                }
                            }
                        }
                    } else if (data is PayResp) {
                        val response = data
                        // errCode -2 and -1 also show toasts, but every errCode is forwarded as
                        // payStatus. For example, -2 sends params {"payStatus":-2} after the
                        // cancel toast.
                        if (response.type == 5) {
                            val jsonObject = JSONObject()
                            jsonObject.put("type", "miniAppBackToApp")
                            val param = JSONObject()

                            when (response.errCode) {
                                -2 -> ToastUtils.showMessageIfNotNull("取消支付")
                                -1 -> ToastUtils.showMessageIfNotNull("支付错误:${response.errStr}")
                            }

                            param.put("payStatus", response.errCode)

                            jsonObject.put("params", param)
                            Logger2.print("====params=jsonObject.toString()=$jsonObject")
                            bridge?.jsAccessEntrace
                                ?.quickCallJs("__VzanAppChannelMessage", jsonObject.toString())
                        }
                    }
                }
            }

            655362 -> {
                val data = event.data
                // Only string payloads are forwarded. For "x" the page receives type
                // miniAppBackToApp, params {"backfromalipay":"x"} and the stored order id.
                if (data != null && data is String) {
                    val jsonObject = JSONObject()
                    val param = JSONObject()
                    param.put("backfromalipay", data)
                    jsonObject.put("type", "miniAppBackToApp")
                    jsonObject.put("params", param)
                    //支付成功或失败通过订单号去向服务器获取对应状态
                    jsonObject.put("orderId", WebViewConfig.orderId)
                    bridge?.jsAccessEntrace?.quickCallJs("__VzanAppChannelMessage", jsonObject.toString())
                }
            }
        }
    }

    /* 退出登录确认弹窗 */
    fun showLogoutDialog() {
        // Confirming hands logout to IntentUtils with the current activity, and cancelling does
        // nothing.
        DialogUtils.showConfirmDialog(
            requireActivity(),
            "提示",
            getString(R.string.you_are_sure_to_log_out_),
            "确定",
            "取消",
            onConfirm = { IntentUtils.logout(requireActivity()) },
            onCancel = {
            }
        )
    }

    override fun onUIRefresh(tag: Any) {
        super.onUIRefresh(tag)
        Logger2.print("=====onUIRefresh >>> toRefresh")
        // Any UI refresh tag leads to a full WebView rebuild.
        refreshPage()
    }

    open fun onPageFinishedExtra(view: WebView?, url: String?) {
        view?.let {
            // Runs the script that refreshHelper builds for the finished URL, then ends any
            // pull-to-refresh animation.
            view.evaluateJavascript(refreshHelper.buildKey(url), null)
        }
        getRefreshLayout()?.finishRefresh()
    }

    open fun onPageStartedExtra(view: WebView?, url: String?, favicon: Bitmap?) {
        // Tells refreshHelper about the navigation before the refresh animation is ended.
        refreshHelper.onNavigate(url)
        getRefreshLayout()?.finishRefresh()
    }

    // ==================== 辅助方法 ====================

    fun onlyRefleshPageData() {
        Logger2.debug(logTag, "onlyRefleshPageData")

        // Refreshes page data through the android bridge object without reloading the page.
        androidInterface.refleshPageData()
    }

    private fun handleRefreshError() {
        try {
            // Shows the toast only while the fragment is attached and the activity is not
            // finishing.
            if (isAdded && !isDetached && !requireActivity().isFinishing) {
                ToastUtils.showMessageIfNotNull("刷新失败，请重试")
            }
        } catch (e: Exception) {
            Logger2.error(logTag, "handleRefreshError 异常: ${e.message}")
        }
    }

    /**
     * Each teardown step has its own try so a failure does not skip the next one. webView and
     * bridge end up null on every path, including the outer catch.
     */
    private fun destroyWebViewSafely() {
        Logger2.print("=======initWeb====destroyWebViewSafely====$this")
        try {
            // AgentWeb's lifecycle is destroyed first, then loading stops, child views are
            // removed, and the WebView is destroyed.
            bridge?.webLifeCycle?.onDestroy()
            val currentWebView = webView
            if (currentWebView != null) {
                try {
                    currentWebView.stopLoading()
                } catch (e: Exception) {
                }
                try {
                    currentWebView.removeAllViews()
                } catch (e: Exception) {
                }
                try {
                    currentWebView.destroy()
                } catch (e: Exception) {
                    try {
                        Logger2.error(logTag, "销毁WebView失败: ${e.message}")
                    } catch (e2: Exception) {
                        Logger2.error(logTag, "销毁WebView过程中出错: ${e2.message}")
                        try {
                            currentWebView.destroy()
                        } catch (e3: Exception) {
                            Logger2.error(logTag, "强制销毁WebView失败: ${e3.message}")
                        }
                    }
                }
            }
            webView = null
            bridge = null
        } catch (e: Exception) {
            Logger2.error(logTag, "destroyWebViewSafely 异常: ${e.message}")
            webView = null
            bridge = null
        }
    }

    /**
     * Without a refresh layout nothing is configured. Load-more is turned off both here and in the
     * boundary decider.
     */
    private fun initRefreshLayout() {
        val layout = getRefreshLayout() ?: return
        layout.setEnableLoadMore(false)
        layout.setEnableRefresh(true)

        layout.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            override fun canRefresh(content: View): Boolean {
                // Pull-to-refresh may begin only when refreshHelper allows it, which draws on the
                // WebView's scroll state and the page's bridge reports.
                return refreshHelper.canRefresh()
            }

            override fun canLoadMore(content: View): Boolean {
                return false
            }

        })

        // Reloads the existing WebView rather than rebuilding it. The page hooks normally end the
        // animation, and the 6-second timer ends it when loading takes longer.
        layout.setOnRefreshListener {
            webView?.stopLoading()
            webView?.reload();

            // 防止WebView长时间加载导致刷新UI一直无法消失
            lifecycleScope.launch {
                delay(6*1000)
                if (isAdded) {
                    getRefreshLayout()?.finishRefresh()
                }
            }
        }
    }

    /**
     * Counts as a camera result only when a capture was prepared, the intent carries no picked
     * URI, and the file is non-empty. A gallery pick that returns data is never treated as a
     * capture.
     */
    private fun isCameraResult(data: Intent?): Boolean {
        val cameraUri = cameraImageUri ?: return false
        val cameraFile = cameraImageFile ?: return false

        if (data?.data != null || data?.clipData != null) {
            return false
        }

        return cameraFile.exists() && cameraFile.length() > 0 && cameraUri.toString().isNotBlank()
    }

    /**
     * Multiple selection arrives as clip data and is preferred. Otherwise a single data URI is
     * used, and an empty array is the fallback.
     */
    private fun parseUris(data: Intent?): Array<Uri> {
        if (data == null) return emptyArray()

        val clipData = data.clipData
        if (clipData != null && clipData.itemCount > 0) {
            return Array(clipData.itemCount) { index ->
                clipData.getItemAt(index).uri
            }
        }

        val singleUri = data.data
        if (singleUri != null) {
            return arrayOf(singleUri)
        }

        return emptyArray()
    }

    /**
     * Types are trimmed and lower-cased, and an empty list counts as accepting images. For
     * example, ["IMAGE/PNG "] and [""] both give true, while [".pdf"] gives false.
     */
    private fun acceptsImageInput(params: WebChromeClient.FileChooserParams?): Boolean {
        val accepted = (params?.acceptTypes ?: emptyArray())
            .map { it.trim().lowercase() }
            .filter { it.isNotBlank() }

        if (accepted.isEmpty()) {
            return true
        }

        return accepted.any { type: String ->
            type == "*/*" || type.startsWith("image/") || type.contains("image/")
        }
    }

    /**
     * The file-picking intent is wrapped in a system chooser. The camera intent is added as an
     * extra entry only when images are accepted and it could be built.
     */
    private fun createChooserIntent(acceptsImages: Boolean): Intent? {
        val fileIntent = createFileChooserIntent(fileChooserParams)
        val extraIntents = ArrayList<Intent>()

        if (acceptsImages) {
            createCameraIntent()?.let { extraIntents.add(it) }
        }

        return Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, fileIntent)
            putExtra(Intent.EXTRA_TITLE, "选择文件")
            if (extraIntents.isNotEmpty()) {
                putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toTypedArray())
            }
        }
    }

    private fun createFileChooserIntent(params: WebChromeClient.FileChooserParams?): Intent {
        val acceptTypes = (params?.acceptTypes ?: emptyArray())
            .filterNot { it.isBlank() }
        val mimeType = resolveMimeType(acceptTypes)

        return try {
            // 优先使用系统提供的Intent，失败时回退到 GET_CONTENT
            val baseIntent = params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT)

            baseIntent
                .apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = mimeType
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    if (acceptTypes.size > 1) {
                        putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes.toTypedArray())
                    }
                    if (params?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                }
        } catch (_: Throwable) {
            // Any failure above builds the same intent on a plain ACTION_GET_CONTENT.
            Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = mimeType
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (acceptTypes.size > 1) {
                    putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes.toTypedArray())
                }
                if (params?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
            }
        }
    }

    private fun createCameraIntent(): Intent? {
        val context = context ?: return null
        return try {
            // Uses the app's external Pictures folder, or the cache folder when that is
            // unavailable. createTempFile adds a unique suffix after the timestamp.
            val targetDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.cacheDir
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFile = File.createTempFile("web_capture_$timestamp", ".jpg", targetDir)
            // FileProvider throws when no provider with this authority is configured. The catch
            // below then drops the camera option.
            val imageUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                imageFile
            )

            // Stored so isCameraResult and clearCameraFile can find the capture later.
            cameraImageFile = imageFile
            cameraImageUri = imageUri

            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // The clip data carries the output URI so the grant flags apply to it. The
                // explicit grants below cover camera apps as well.
                clipData = ClipData.newUri(context.contentResolver, "web_capture", imageUri)
                grantCameraUriPermission(this, imageUri)
            }
        } catch (throwable: Throwable) {
            Logger2.error(logTag, "createCameraIntent failed: ${throwable.message}")
            clearCameraFile()
            null
        }
    }

    private fun grantCameraUriPermission(intent: Intent, imageUri: Uri) {
        val context = context ?: return
        // Grants read and write access on the URI to every activity that can take the capture.
        val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        resInfoList.forEach { resolveInfo ->
            context.grantUriPermission(
                resolveInfo.activityInfo.packageName,
                imageUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
    }

    private fun clearCameraFile() {
        // A file that is missing or still empty has length 0 and is deleted. A file holding a
        // photo is kept.
        cameraImageFile?.let { if (it.length() == 0L) it.delete() }
        cameraImageFile = null
    }

    // 返回 true 表示尚未获得相机权限，需要申请
    private fun hasCameraPermission(): Boolean {
        // Without a context this returns false, so no permission is requested.
        val context = context ?: return false
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED
    }

    private fun resolveMimeType(acceptTypes: List<String>): String {
        return when {
            acceptTypes.isEmpty() -> "*/*"
            acceptTypes.size == 1 -> acceptTypes.first()
            else -> "*/*"
        }
    }

    /**
     * 显示错误页面信息
     */
    private fun showLoadError(errorCode: Int, description: String, uri: Uri?) {
        // A null URI prints as "null" in the text and leaves errorUrl null, which disables the
        // browser button.
        errorPageBinding.tvErrorInfo.text = "错误码：$errorCode\n $description \n ${uri?.toString()}"
        errorUrl = uri?.toString()
    }

    /**
     * 兜底重试DNS解析机制
     * @param url 请求的URL
     * @param errorType 错误类型描述
     */
    private fun retryDnsLookup(url: String?, errorType: String) {
        try {
            // The counters live in the ViewModel, so they persist across rebuilds. Counts 0 and 1
            // retry the same URL, then the fallback domain is tried once, and after that the error
            // text is set.
            if (webViewModel.dnsRetryCount < 2) {
                // 重试次数未用完，继续重试
                webViewModel.dnsRetryCount += 1
                webViewModel.isDnsRetrying = true

                val retryUrl = url ?: webViewModel.url
                Logger2.error(logTag, "DNS解析失败，${this}第${webViewModel.dnsRetryCount}次重试: $retryUrl")

                // 记录重试日志
                LogUploadInfoUtils.uploadInfo(
                    7011, "0", 0,
                    "DNS重试第${webViewModel.dnsRetryCount}次，${this}原因：$errorType，URL：$retryUrl"
                )

                // Goes through loadUrl again, so the URL is rewritten and cookies are synced as
                // for any other load.
                loadUrl(retryUrl)
            } else if (!webViewModel.isFallbackDomainUsed) {
                // 重试耗尽，尝试使用兜底域名
                webViewModel.isFallbackDomainUsed = true

                webViewModel.isDnsRetrying = true

                // A null url falls back to the stored url before the domain is replaced.
                val fallbackUrl = WebViewConfig.replaceDomainForFallback(url ?: webViewModel.url)

                Logger2.error(logTag, "DNS重试耗尽，使用兜底域名: ${this}${fallbackUrl}")

                // 记录兜底日志
                LogUploadInfoUtils.uploadInfo(
                    7011, "0", 0,
                    "DNS重试耗尽，切换兜底域名，${this}原因：$errorType，原URL：$url，兜底URL：$fallbackUrl"
                )

                // 使用兜底域名重新加载
                loadUrl(fallbackUrl)
            } else {
                // 兜底域名也失败，只能报错
                Logger2.error(logTag, "DNS兜底域名也失败${this}: $url")
                // The final failure is both uploaded and set as host-lookup error text, whatever
                // the original error was.
                LogUploadInfoUtils.uploadInfo(
                    7011, "0", 0,
                    "DNS兜底域名也失败，${this}原因：$errorType，URL：$url"
                )

                // 显示错误页面
                showLoadError(
                    WebViewClient.ERROR_HOST_LOOKUP,
                    "无法解析域名，请检查网络连接",
                    url?.toUri()
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Writes the session, app and custom cookies for the URL's host and returns a diagnostic
     * string for uploads. An empty or null url writes nothing and returns an empty string.
     */
    @SuppressLint("WebViewApiAvailability")
    private fun syncCookiesForUrl(url: String?): String {
        val cookies: String
        if (!url.isNullOrEmpty()) {
            val cookieKey = SpUtils.getKey2()
            // The ViewModel's agentEncryId takes priority, and the stored id from SpUtils is used
            // when it is empty.
            val cookieValue = if (TextUtils.isEmpty(webViewModel.agentEncryId)) {
                SpUtils.getEncryId()
            } else {
                webViewModel.agentEncryId
            }

            var encryId = cookieValue

            val cookieDomain = url.toUri().host ?: ""

            // 动态构造cookie和domain的Set-Cookie字符串
            val sessionCookie = "%s=%s;Domain=.%s;path=/;expires=-1"
                .format(cookieKey, encryId, cookieDomain)
            // For key k, id v and host a.b the session cookie is
            // "k=v;Domain=.a.b;path=/;expires=-1". The domain, path and expiry parts are then also
            // synced as separate cookie strings.
            val domianCookie = "Domain=.%s".format(cookieDomain)

            /**
             * 处理Cookie
             */
            AgentWebConfig.syncCookie(url, sessionCookie)
            AgentWebConfig.syncCookie(url, domianCookie)
            AgentWebConfig.syncCookie(url, "path=/")
            AgentWebConfig.syncCookie(url, "expires=-1")

            // With no agentEncryId and a stored id, app_<key> gets the stored id. With an
            // agentEncryId it gets that value, and otherwise it is written empty.
            val currentEncryId = webViewModel.agentEncryId
            val currentId = SpUtils.getId()
            if (TextUtils.isEmpty(currentEncryId) && !TextUtils.isEmpty(currentId)) {
                AgentWebConfig.syncCookie(url, "app_${SpUtils.getKey2()}=${SpUtils.getId()}")
            } else {
                if (!TextUtils.isEmpty(webViewModel.agentEncryId))
                    AgentWebConfig.syncCookie(
                        url,
                        "app_${SpUtils.getKey2()}=${webViewModel.agentEncryId}"
                    )
                else AgentWebConfig.syncCookie(url, "app_${SpUtils.getKey2()}=")
            }

            // Reads the cookie string back from the CookieManager imported from the smtt SDK and
            // uploads it with the url. Upload failures are ignored.
            val cookieStr3 = CookieManager.getInstance().getCookie(url)
            Logger2.error(logTag, "updateCookie: $cookieStr3")
            try {
                LogUploadInfoUtils.uploadInfo(
                    7002, "0", 0,
                    "&event=updateCookie&updateCookie=$cookieStr3&url=$url"
                )
            } catch (e: Exception) {

            }

            // Fixed identification cookies come next, followed by the user's custom cookies and
            // the zbid and token cookies.
            AgentWebConfig.syncCookie(url, "wxappid=YOUR_WX_APP_ID")
            AgentWebConfig.syncCookie(url, "packagename=${AppContextHolder.getContext().packageName}")
            AgentWebConfig.syncCookie(url, "appname=sampleapp")
            Logger2.error(
                logTag,
                "同步自定义cookie11: ${SpUtils.customCookiesFlow.value.toString()}"
            )
            for (cookie in SpUtils.customCookiesFlow.value) {
                // Entries with an empty key or value are skipped. The rest are written with
                // path=/.
                if (cookie.key.isNotEmpty() && cookie.value.isNotEmpty()) {
                    AgentWebConfig.syncCookie(
                        url,
                        "${cookie.key}=${cookie.value};path=/"
                    )
                    Logger2.error(logTag, "同步自定义cookie: ${cookie.key}=${cookie.value}")
                }
            }
            AgentWebConfig.syncCookie(url, "app_zbid=${SpUtils.getH5ZbId()}")
            AgentWebConfig.syncCookie(url, "app_token=${SpUtils.getH5Token()}")

            Logger2.print("===========getCookiesByUrl====${AgentWebConfig.getCookiesByUrl(url)}")

            // The returned string joins the url, session cookie, user id and stored cookies, then
            // the union id, user agent and WebView package details. Each part is guarded so a
            // failure only shortens the string.
            var cookieDebugInfo =
                url + "==" + sessionCookie + "==app_zbvz_userid:" + SpUtils.getId() + "==CookiesByUrl=" + AgentWebConfig.getCookiesByUrl(
                    url
                )
            var versionCoder: String? = "无法获取"
            var packageCoder: String? = ""
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val webviewPackageInfo = WebView.getCurrentWebViewPackage()
                    versionCoder = webviewPackageInfo?.versionName
                    packageCoder = webviewPackageInfo?.packageName
                }

                Logger2.print("======webCookies=========$cookieDebugInfo")
            } catch (ignored: java.lang.Exception) {
            }

            try {
               cookieDebugInfo =
                    cookieDebugInfo + "==" + SpUtils.getUnionId() + ",UA：" + webView?.settings?.userAgentString

                cookieDebugInfo =
                    "$cookieDebugInfo, webviewVersion: $versionCoder, webviewPackage: $packageCoder"
            } catch (ignored: java.lang.Exception) {
            }
            cookies = cookieDebugInfo
        } else {
            cookies = ""
        }
        return cookies
    }
}
