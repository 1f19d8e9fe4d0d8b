/*
 * Hosts the home screen. It wires the bottom menu helper to the activity lifecycle, exposes the
 * Flutter bridge delegate, and routes back presses to the current web fragment before falling back
 * to a double-press exit. Deep-link URIs from the intent are routed by their h5Type query. A
 * logged-out user's target path is saved in UserSession, and initData replays it after login.
 * EventBus messages run on the main thread and either reset the shop state or fetch a domain for
 * the unlock reward page. initView must run before initData for EventBus registration and the
 * login redirect.
 */
package com.norvovia.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.flutter.FlutterEngineManager
import com.norvovia.flutter.bridge.FlutterBridgeHostDelegate
import app.flutter.bridge.HostActivityContract
import app.liveroom.notify.ActivityStack
import app.melrarix.LocalDataCleaner as CacheUtils
import app.liveroom.notify.EventBus as EventBusUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import app.net.request.TopicRepository as WorkerCenterRepository
import app.tinker.AppInitializer
import ads.quavomex.ShopEntryHelper
import com.tencent.smtt.sdk.WebView
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.ApplyWindowInsetsBean
import com.norvovia.bean.MainBottomMenu
import com.norvovia.databinding.ActivityHomeBinding
import com.norvovia.flutter.model.FlutterNativePageRequest
import com.norvovia.ui.login.GuidanceActivity
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.ClusterType
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.VersionUpdateUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import com.just.agentweb.AgentWeb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class HomeActivity : BaseActivity<HomeViewModel, ActivityHomeBinding>(), HostActivityContract {
    /**
     * Built at construction and returned unchanged by flutterBridgeDelegate; its hook lambda calls
     * an empty method.
     */
    private val lifecycleDelegate = FlutterBridgeHostDelegate(this) { noOpHook() }
    /**
     * Holds the delayed deep-link job, so that only the most recently received URI is opened.
     */
    private var pendingJob: Job? = null
    /**
     * Keeps the last intent URI after handleIntent clears it from the intent; onResume uses it to
     * decide whether to read the clipboard.
     */
    private var pendingUri: Uri? = null
    private var subscribeKey: String? = null
    private lateinit var backPressedCallback: OnBackPressedCallback
    /**
     * Uptime in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private var lastBackPressTime = 0L
    /**
     * Created on first access; createViewBinding touches it first so it can be added as a
     * lifecycle observer.
     */
    private val bottomMenuHelper: HomeBottomMenuHelper by lazy { createBottomMenuHelper(this) }
    val bottomMenuFlow: StateFlow<MainBottomMenu?> get() = bottomMenuHelper.getSelectedMenuReadOnly()

    override fun hostActivity(): FragmentActivity = super.hostActivity()

    companion object Launcher {
        // Delay before a logged-in user's deep link is opened by scheduleSchemeHandling.
        private const val DELAY_MILLIS = 1200L

        // The extras written here are read back by handleIntent, which only acts on the types h5,
        // live and order.
        fun startHomeActivity(ctx: Context, type: String, content: String) {
            val intent = Intent(ctx, HomeActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("content", content)
            ctx.startActivity(intent)
        }
    }

    private fun onRewardUnlocked() = openUnlockRewardPage()
    private fun dispatchBackPress() = handleBackPress()

    /**
     * Registering the helper here forces its lazy creation while the binding is inflated.
     */
    override fun createViewBinding(): ActivityHomeBinding =
        ActivityHomeBinding.inflate(layoutInflater).apply {
            lifecycle.addObserver(bottomMenuHelper)
        }

    private fun createBottomMenuHelper(activity: HomeActivity): HomeBottomMenuHelper =
        HomeBottomMenuHelper(activity)

    private fun noOpHook() {}

    fun doNothing() {}

    /**
     * The callback is enabled and tied to this activity's lifecycle; initView registers it only
     * for logged-in users.
     */
    private fun registerBackCallback() {
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dispatchBackPress()
            }
        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    // Lets the current web page go back first, otherwise a second press within 3 s exits the app
    private fun handleBackPress() {
        // A fragment that is neither web fragment type is treated as unhandled, so the exit logic
        // runs.
        val fragment = bottomMenuHelper.getCurrentFragment()
        if (fragment != null) {
            val handled = when (fragment) {
                is BaseWebViewFragment<*, *> -> handleWebViewBack(fragment.bridge, fragment)
                is BaseTbsWebViewFragment<*, *> -> processTBSWebViewGoBack(fragment.webView, fragment)
                else -> false
            }
            if (handled) {
                return
            }
        }
        // Example: a first press at 10000 ms stores 10000 and shows the toast. A press at 12500 is
        // 2500 ms later, so the app exits; a press at 13500 instead stores 13500 and shows the
        // toast again.
        val uptimeMillis = SystemClock.uptimeMillis()
        if (uptimeMillis - lastBackPressTime < 3000L) {
            ActivityStack.exitApp()
        } else {
            lastBackPressTime = uptimeMillis
            ToastUtils.showMessageIfNotNull(getString(R.string.again_press_exit_app))
        }
    }

    /**
     * Registration and intent handling run before the login check. A logged-out deep link is then
     * saved for later, and onDestroy's unregister stays balanced even when the early return below
     * is taken.
     */
    override fun initView() {
        EventBusUtils.register(this)
        handleIntent(intent)
        if (!UserSession.isLoggedIn()) {
            lifecycleScope.launch {
                IntentUtils.startGuidanceActivity(this@HomeActivity)
                ActivityStack.finishActivity(GuidanceActivity::class.java)
            }
            // Returning here skips the back callback registration and the shop switch request for
            // logged-out users.
            return
        }
        registerBackCallback()
        val clusterType = ClusterType.fromValue("2")
        // At most one request is made: STYLE_3 loads the cluster configuration, the channel checks
        // request the shop switch with id "0", and otherwise nothing is requested here.
        if (clusterType == ClusterType.STYLE_3) {
            viewModel.loadClusterConfig()
        } else if (UserSession.isAuditVersion() && "".contains(AppInitUtils.UMChannelName)) {
            viewModel.requestShopSwitch("0")
        } else if (isUmChannelMatched()) {
            viewModel.requestShopSwitch("0")
        }
    }

    override fun initData() {
        AppInitializer.initialize()
        // Each collector runs in its own lifecycle-scope coroutine, so all three collect
        // concurrently and stop when the activity is destroyed.
        lifecycleScope.launch {
            LiveRoomNotificationUtils.shopSwitchState.collect(ShopSwitchCollector(this@HomeActivity))
        }
        lifecycleScope.launch {
            viewModel.getLiveResumeFlow().collect(TopicRefreshCollector(this@HomeActivity))
        }
        lifecycleScope.launch {
            viewModel.getHistoryTopicFlow().collect(HistoryTopicCollector(this@HomeActivity))
        }
        viewModel.loadHomeData()
        launchHomeTask()

        // Replays a topic path saved by openTopicPath while logged out; it takes precedence over a
        // saved H5 path, and both values are cleared so the path is replayed only once.
        if (!TextUtils.isEmpty(UserSession.getTopicLoginPath()) && UserSession.isLoggedIn()) {
            val zbId = UserSession.getTopicLoginPathZbid()
            if (zbId.isNotEmpty()) {
                LiveRoomNotificationUtils.setCurrentZbId(zbId)
            }
            UserSession.getTopicLoginPath()?.let {
                viewModel.handleTopicLoginPath(it, 2)
            }
            UserSession.setTopicLoginPath("")
            UserSession.setTopicLoginPathZbid("")
        } else if (!TextUtils.isEmpty(UserSession.getH5LoginPath()) && UserSession.isLoggedIn()) {
            val zbId = UserSession.getH5PathZbId()
            if (zbId.isNotEmpty()) {
                LiveRoomNotificationUtils.setCurrentZbId(zbId)
            }
            IntentUtils.startH5TopicLiveActivity(ActivityStack.currentActivity(), UserSession.getH5LoginPath())
            UserSession.setH5LoginPath("", "")
        }
        if (UserSession.isAutoCheckUpdate()) {
            //检测版本更新
            lifecycleScope.launch {
                // The check runs in the lifecycle scope after 500 ms, so it is dropped if the
                // activity is destroyed first.
                delay(500)
                VersionUpdateUtils.checkHasNewVersion(this, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
    }

    /**
     * Pads the root view by the system bars on the left, right and bottom, never the top. Example:
     * a 48 px navigation bar gives a bottom padding of 48 with the keyboard hidden and 0 while it
     * is visible. The insets are returned unconsumed and are also forwarded through the view model
     * flow.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        v.setPadding(
            systemInsets.left,
            0,
            systemInsets.right,
            if (imeVisible) 0 else systemInsets.bottom
        )
        bottomMenuHelper.setFlutterMode(imeVisible)

        // emit is a suspend call, so it is launched from the lifecycle scope.
        lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().emit(
                ApplyWindowInsetsBean(v, insets)
            )
        }
        return insets
    }

    /**
     * A new intent's deep link and extras go through the same routing as the first one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The clipboard is read only for logged-in users, and only when the last deep-link URI is
        // not reported by isExternalOpenH5.
        if (UserSession.isLoggedIn()) {//已经登陆了
            if (!IntentUtils.isExternalOpenH5(pendingUri)) {
                IntentUtils.getClipboardData()
            }
        }
    }

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    /**
     * Same condition as the second branch in initView.
     */
    fun isUmChannelMatched(): Boolean {
        return UserSession.isAuditVersion() && "".contains(AppInitUtils.UMChannelName)
    }

    private fun handleIntent(intent: Intent?) {
        // The URI is saved before the intent's data is cleared, so later reads of this intent find
        // no URI to route again.
        pendingUri = intent?.data
        val uri = intent?.data
        intent?.data = null
        uri?.let { scheduleSchemeHandling(it) }
        // Types other than h5, live and order are ignored, as are intents with no content extra.
        intent?.getStringExtra("type")?.let { type ->
            when (type) {
                "h5", "live", "order" -> {
                    val content = intent.getStringExtra("content")
                    Logger2.info("======type===content==$content")
                    content?.let {
                        IntentUtils.startH5TopicLiveActivity(this, it)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        subscribeKey?.let { FlutterEngineManager.detachHost(it, this) }
        super.onDestroy()
        // Balances the registration made at the start of initView.
        EventBusUtils.unregister(this)
    }

    override fun onFlutterOpenNativePage(request: FlutterNativePageRequest) {
        super.onFlutterOpenNativePage(request)
    }

    /**
     * Delivered on the main thread, so loading UI and lifecycleScope launches are safe to start
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        val code = event.code
        when (code) {
            655367 -> {
                EventBusUtils.post(MessageEvent(655377, "ShopMain"))
                ShopEntryHelper.reset()
                lifecycleScope.launch {
                    // Clearing runs on the IO dispatcher; the coroutine returns to the main thread
                    // before the cached list is read.
                    withContext(Dispatchers.IO) {
                        CacheUtils.clear(this@HomeActivity)
                    }
                    try {
                        val list = LiveRoomNotificationUtils.getCachedLiveList()
                        // Requests the switch for the first cached live id, or "0" when the list
                        // is empty or reading it throws; a first entry with a null id requests
                        // nothing.
                        if (list.isNotEmpty()) {
                            val cacheLiveId = list[0].id
                            cacheLiveId?.let { id ->
                                viewModel.requestShopSwitch(id)
                            }
                        } else {
                            viewModel.requestShopSwitch("0")
                        }
                    } catch (e: Exception) {
                        viewModel.requestShopSwitch("0")
                    }
                }
            }
            655369 -> {
                showLoading("请稍后...")
                lifecycleScope.launch {
                    val fields: MutableMap<String, String> = HashMap()
                    val zbId = LiveRoomNotificationUtils.getCurrentZbId()
                    // Without a current zbId the request is sent with an empty field map.
                    if (zbId != null) {
                        fields["zbId"] = zbId
                    }
                    val resultData = WorkerCenterRepository.getDomainByZbId(fields)
                    hideLoading()
                    // A success with null data only hides the loading indicator; a failure shows
                    // the returned message instead.
                    if (resultData.isSuccess) {
                        val domain = resultData.dataObj as String?
                        if (domain != null) {
                            UserSession.setDomainUrl(domain)
                            onRewardUnlocked()
                        }
                    } else {
                        ToastUtils.showMessageIfNotNull(resultData.msg)
                    }
                }
            }
        }
    }

    /**
     * Builds the reward URL from the stored domain with one trailing slash removed; a domain of
     * "/" becomes empty and nothing opens. Example: "abc/" with zbId 42 gives
     * "abc/live/m/mine/unlockReward?zbid=42&v=<millis>", where v changes on every call.
     */
    private fun openUnlockRewardPage() {
        var url = UserSession.getDomainUrl()
        if (url.endsWith("/")) {
            url = url.substring(0, url.length - 1)
        }
        if (url.isEmpty()) return
        val finallyPath = String.format(
            "%s/live/m/mine/unlockReward?zbid=%s&v=%s",
            url,
            LiveRoomNotificationUtils.getCurrentZbId(),
            System.currentTimeMillis().toString()
        )
        Logger2.infoWithTag("Home ==>", "onMessageEvent $finallyPath")
        if (finallyPath.isNotBlank()) {
            IntentUtils.startH5TopicLiveActivity(this, finallyPath)
        }
    }

    /**
     * Any earlier pending URI is cancelled. A logged-out user's URI is routed at once, so its path
     * is saved for replay. A logged-in user's URI opens after 1200 ms, unless the activity is
     * finishing or destroyed by then. Example: two URIs 500 ms apart open only the second.
     */
    private fun scheduleSchemeHandling(uri: Uri) {
        pendingJob?.cancel()
        if (!UserSession.isLoggedIn()) {
            handleSchemeUri(uri)
            return
        }
        pendingJob = lifecycleScope.launch {
            delay(DELAY_MILLIS)
            if (isFinishing || isDestroyed) {
                return@launch
            }
            openSchemeUri(uri)
        }
    }

    private fun openSchemeUri(uri: Uri) = handleSchemeUri(uri)

    private fun handleSchemeUri(uri: Uri) {
        // The upload is wrapped in a catch of Throwable so that a logging failure can never stop
        // the routing below.
        try {
            LogUploadInfoUtils.uploadInfo(
                7006,
                "0",
                0,
                uri.toString()
            )
        } catch (e: Throwable) {
            //do nothing.
        }
        routeH5Type(uri)
        Logger2.info("======scheme=====${uri.host}\n${uri.path}\n${uri.encodedPath}\n${uri.query}\n${uri.getQueryParameter("h5Type")}")
    }

    /**
     * "002" opens a topic dialog, "003" opens an H5 page, and any other or missing value is only
     * logged.
     */
    private fun routeH5Type(uri: Uri) {
        val h5Type: String? = uri.getQueryParameter("h5Type")
        if (h5Type == "002") {
            openTopicPath(uri)
        } else if (h5Type == "003") {
            openH5PathTopic(uri)
        }
    }

    /**
     * Uses the first non-empty h5Path value, so ?h5Path=&h5Path=Y picks Y. zbId comes from the
     * outer URI, falling back to the H5 URL's own query, and any parse failure yields null. When
     * logged out, both values are stored for initData.
     */
    private fun openH5PathTopic(uri: Uri) {
        val h5TopicUrls = uri.getQueryParameters("h5Path")
        val mainUrl = h5TopicUrls.firstOrNull { it.isNotEmpty() }
        if (!mainUrl.isNullOrEmpty()) {
            val topicId = runCatching {
                val topicId = uri.getQueryParameter("zbId")
                if (topicId.isNullOrEmpty()) {
                    Uri.parse(mainUrl).getQueryParameter("zbId")
                } else {
                    topicId
                }
            }.getOrNull()
            if (UserSession.isLoggedIn()) {
                if (!topicId.isNullOrEmpty()) {
                    LiveRoomNotificationUtils.setCurrentZbId(topicId)
                }
                IntentUtils.startH5TopicLiveActivity(this, mainUrl)
            } else {
                UserSession.setH5LoginPath(mainUrl, topicId)
            }
        }
    }

    /**
     * Uses the first non-empty topicPath. zbId falls back to the path's own query, or to "" when
     * there is no path. When logged out, the path and zbId are stored even if null, and initData
     * skips an empty path.
     */
    private fun openTopicPath(uri: Uri) {
        Logger2.info("=======h5Type====002==")
        val topicPaths = uri.getQueryParameters("topicPath")
        val topicPath = topicPaths.firstOrNull { it.isNotEmpty() }
        val zbId = runCatching {
            var topicId = uri.getQueryParameter("zbId")
            if (topicId.isNullOrEmpty()) {
                topicId = topicPath?.let { Uri.parse(it).getQueryParameter("zbId") } ?: ""
            }
            topicId
        }.getOrNull()

        if (UserSession.isLoggedIn()) {
            if (topicPath != null) {
                if (!zbId.isNullOrEmpty()) {
                    LiveRoomNotificationUtils.setCurrentZbId(zbId)
                }
                Logger2.info("=======h5Type====topicPath==$topicPath")
                IntentUtils.showH5TopicInDialog(supportFragmentManager, topicPath)
            } else {
                ToastUtils.showMessageIfNotNull("观看url null")
            }
        } else {
            Logger2.info("=======h5Type====topicPath==$topicPath")
            UserSession.setTopicLoginPath(topicPath)
            UserSession.setTopicLoginPathZbid(zbId)
        }
    }

    private fun launchHomeTask() {
        lifecycleScope.launch {
            // Constructs LiveInitTask inside a lifecycle-scope coroutine, so it is tied to this
            // activity's lifetime.
            LiveInitTask()
        }
    }

    override val flutterBridgeDelegate: FlutterBridgeHostDelegate get() = lifecycleDelegate

    /**
     * On a payment URL the page is reloaded instead of going back, and the press counts as
     * handled. Otherwise the press is handled only if there is history to go back to. A null web
     * view returns false, so handleBackPress falls through to the exit toast.
     */
    fun processTBSWebViewGoBack(curWebView: WebView?, curFragment: BaseTbsWebViewFragment<*, *>?): Boolean {
        var handled = false
        if (curWebView != null) {
            if (WebViewConfig.isYiBaoPayUrl(curWebView.url)) {
                curFragment?.reloadPage()
                handled = true
            } else if (!curWebView.canGoBack()) {
                handled = false
            } else {
                curWebView.goBack()
                handled = true
            }
        }
        return handled
    }

    /**
     * On a payment URL the web view goes back and the fragment is notified, and the press counts
     * as handled. Otherwise AgentWeb's own back result decides. A null agentWeb returns false.
     */
    fun handleWebViewBack(
        agentWeb: AgentWeb?,
        webViewFragment: BaseWebViewFragment<*, *>?
    ): Boolean {
        var back = false
        if (agentWeb != null) {
            val url = agentWeb.webCreator?.webView?.url
            if (WebViewConfig.isYiBaoPayUrl(url)) {
                agentWeb.webCreator?.webView?.goBack()
                back = true
                webViewFragment?.handlePayBack()
            } else back = agentWeb.back()
        }
        return back
    }
}
