/*
 * Routes requests from Flutter to open native screens and launches the matching Android
 * activities, intents or Flutter pages for the given FragmentActivity. openNativePage picks a
 * private opener from the request's page name. The openers read loosely typed params through the
 * stringParam, booleanParam and intParam helpers, and many of them end in openFlutterPage, which
 * starts FlutterHostActivity with a FlutterPageSpec. Two activity-result launchers are registered
 * when the delegate is built, and they send scan and room-switch results back through
 * FlutterBridgeRegistry. Two boolean flags stop the WeChat authorization and agent-center
 * coroutines from starting twice while one is still running.
 */
package com.norvovia.flutter.bridge

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterNativePageRequest
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterHostActivity
import com.norvovia.flutter.navigation.MemberRoutes
import com.norvovia.ui.home.ShopLiveSwitchActivity
import kotlinx.coroutines.flow.first
import com.norvovia.utils.DeviceOsUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.TeenModeManager
import com.norvovia.viewmodel.ShopLiveSwitchViewModel
import app.ui.dialog.WechatAuthDialog
import rationale.PermissionRationale as PermissionInterceptor
import kotlinx.coroutines.launch
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import app.navigation.ComponentNavigator
import app.navigation.ScanHandler
import permission.PermissionBuilder as YcPermissionBuilder
import subscription.ActionResult
import subscription.ActionResultCode
import vzan.live.chuan_shan_jia.activity.ShortPlayCollectionListActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayUnlockListActivity

/**
 * The two launchers are registered in the property initializers, so an instance must be built
 * while registerForActivityResult is still allowed on the activity. onClose is the host-supplied
 * exit hook that close and requestLogin call.
 */
class FlutterBridgeHostDelegate(
    val activity: FragmentActivity,
    private val onClose: () -> Unit
) {

    companion object {
        private const val PAGE_GOODS_DETAIL = "flutterGoodsDetail"

        /**
         * Returns a set holding "memberRegistration" only when
         * DeviceOsUtils.isHuaweiNonPureHarmonyOs() is true, and an empty set otherwise.
         */
        fun defaultHomeComponentCapabilities(): Set<String> {
            return buildSet {
                if (DeviceOsUtils.isHuaweiNonPureHarmonyOs()) {
                    add("memberRegistration")
                }
            }
        }
    }

    /**
     * Holds the region chosen in openScanBind across the round trip to the scanner activity, and
     * is read once in scanBindLauncher's callback.
     */
    private var pendingScanRegion: String? = null
    /**
     * Set while the WeChat authorization coroutine runs, so repeated "wechatAuth" requests are
     * ignored until it finishes.
     */
    private var openingWechatAuthorization = false
    /**
     * Set while the native agent-center coroutine runs, so a second "agent" request is dropped
     * instead of opening the screen twice.
     */
    private var openingAgentCenter = false
    private val scanBindLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val region = pendingScanRegion
        // Cleared before the result is checked, so a later result that arrives without a fresh
        // openScanBind call cannot reuse an old region.
        pendingScanRegion = null

        val scanResult = result.data?.getStringExtra("scan_result").orEmpty()
        // A cancelled scan returns no data, so scanResult is empty and nothing is processed or
        // reported.
        if (scanResult.isNotBlank() && region != null) {
            activity.lifecycleScope.launch {
                val zbid = LiveRoomNotificationUtils.loadFirstZbid() ?: ""
                ScanHandler.processScanCode(scanResult, region, zbid, activity, object : ScanHandler.ScanCallback {
                    override fun onConfirm() {
                        // Only the confirm path reports a successful bind to Flutter. Other
                        // ScanHandler outcomes send nothing from here.
                        FlutterBridgeRegistry.notifyScanBindResult(true, "")
                    }
                })
            }
        }
    }

    private val roomListLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val selectedZbid = result.data?.getStringExtra("DATA_ID").orEmpty()
        // A blank DATA_ID means the picker was left without a choice, so neither the stored
        // selection nor Flutter changes.
        if (selectedZbid.isNotBlank()) {
            // The selection is stored before Flutter is notified, so a later getQuickSwitchRooms
            // call reports the new id as selectedId.
            LiveRoomNotificationUtils.selectZbid(selectedZbid)
            activity.lifecycleScope.launch {
                FlutterBridgeRegistry.notifyRoomSwitched(selectedZbid)
            }
        }
    }

    fun close() {
        onClose()
    }

    fun requestLogin(source: String?) {
        // Does nothing when a session already exists. Otherwise it opens login and then closes the
        // Flutter host.
        if (UserSession.isLoggedIn()) {
            return
        }
        IntentUtils.startLoginActivity(activity)
        onClose()
    }

    fun openNativePage(request: FlutterNativePageRequest) {
        LogUtils.debug("====request==$request")
        when (request.page) {
            "agent" -> openAgent(request)
            "openBrowser" -> openBrowser(request)
            PAGE_GOODS_DETAIL -> openGoodsDetail(request)
            "goodsList" -> openGoodsList(request)
            "h5path" -> openH5Path(request)
            "h5" -> openH5(request)
            "shop" -> openShop(request)
            "cart" -> openCart(request)
            "flutterPage" -> openFlutterPage(request)
            "orderList" -> openOrderList(request)
            "openMap" -> openMap(request)
            "refund" -> openRefund(request)
            "dramaCenter" -> openDramaCenter(request)
            "roomList" -> openRoomList()
            "scanBind" -> openScanBind(request)
            "searchList" -> openSearchList(request)
            "selfVerify" -> openSelfVerify()
            "settings" -> openSettings()
            "share" -> openShare(request)
            "tel" -> openTel(request)
            "wechatAuth" -> openWechatAuthorization()
            "navigate" -> navigate(request)
            else -> {
                val url = request.params["url"] as? String
                if (!url.isNullOrBlank()) {
                    openH5(request)
                } else {
                    // Without a url, the unknown page name is shown in a toast so the bad request
                    // is visible.
                    ToastUtils.showShortBottom("Flutter 请求打开未知原生页面：${request.page}")
                }
            }
        }
    }

    internal fun launchAgentPage(url: String, forwardToken: Boolean) {
        val memberId = UserSession.getEncryId()
        val userId = if (forwardToken) {
            UserSession.getToken() ?: ""
        } else {
            memberId
        }
        val connector = if (url.contains("?")) "&" else "?"
        IntentUtils.startAgentActivity(activity, "$url${connector}uid=$memberId", userId)
    }

    /**
     * Delegates to the companion, so instance callers and static callers get the same capability
     * set.
     */
    fun homeComponentCapabilities(): Set<String> =
        defaultHomeComponentCapabilities()

    fun openMemberRegistration(
        url: String,
        bootstrap: FlutterBootstrapContext,
        callback: (String) -> Unit
    ): Boolean {
        // When MemberRoutes.fromUrl gives null, the method returns false without starting anything
        // or calling the callback.
        val spec = MemberRoutes.fromUrl(url, LiveRoomNotificationUtils.loadFirstZbid().orEmpty())
            ?: return false
        IntentUtils.startFlutterActivity(activity, spec)
        // "close" is sent only after the native page has been started.
        callback("close")
        return true
    }

    fun getQuickSwitchRooms(callback: (Map<String, Any?>) -> Unit) {
        // The ViewModel is scoped to the activity, so repeated calls share one instance and its
        // channel.
        val viewModel = ViewModelProvider(activity)[ShopLiveSwitchViewModel::class.java]
        // The refresh is started before the channel is read. first() then suspends until one value
        // is emitted, takes it, and stops collecting.
        viewModel.refreshRecentRooms()
        activity.lifecycleScope.launch {
            val rooms = viewModel.recentRoomsChannel.first()
            // enabled is always true. Null room fields and a missing current id become empty
            // strings, so Flutter never gets nulls in this map.
            callback(
                mapOf(
                    "enabled" to true,
                    "selectedId" to (LiveRoomNotificationUtils.loadFirstZbid().orEmpty()),
                    "rooms" to rooms.map { room ->
                        mapOf(
                            "id" to room.id.orEmpty(),
                            "name" to room.name.orEmpty(),
                            "logoUrl" to room.logoImg.orEmpty()
                        )
                    }
                )
            )
        }
    }

    fun switchQuickSwitchRoom(id: String): Boolean {
        // A blank id is rejected. Choosing the room that is already current returns true without
        // storing it again or posting the event.
        if (id.isBlank()) {
            return false
        }
        val currentRoomId = LiveRoomNotificationUtils.loadFirstZbid()
        if (id == currentRoomId) {
            return true
        }
        LiveRoomNotificationUtils.selectZbid(id)
        EventBus.post(MessageEvent(655368, 1))
        return true
    }

    fun subscribeHomeTopic(
        request: FlutterHomeTopicSubscriptionRequest,
        callback: (FlutterHomeTopicSubscriptionResult) -> Unit
    ) {
        // Replies at once with the unsupported result, whatever the request contains.
        callback(FlutterHomeTopicSubscriptionResult.unsupported())
    }

    private fun navigate(request: FlutterNativePageRequest) {
        // A missing flutterRoute becomes "", whose path is not in the list below, so that request
        // goes to ComponentNavigator.
        val flutterRoute = request.stringParam("flutterRoute")
        val uri = Uri.parse(flutterRoute)
        // Only relative routes, with no scheme and no host, whose path exactly matches an entry
        // count here. A query is allowed because it is not part of the path: "/order?state=1" has
        // path "/order" and matches.
        if (uri.scheme == null && uri.host == null && uri.path in setOf(
                "/goods-detail",
                "/order",
                "/short-video",
                "/short-video/home",
                "/short-video/success",
                "/sortlist",
                "/sortlist/goods",
                "/member/index",
                "/member/frame-register",
                "/member/privilege",
                "/member/discount",
                "/member/redPacket"
            )
        ) {
            // "/sortlist" opens the link param as an H5 page instead of a Flutter route.
            // "/sortlist/goods" does not match this exact check and continues below.
            if (uri.path == "/sortlist") {
                IntentUtils.startH5TopicLiveActivity(activity, request.stringParam("link"))
                return
            }
            // Covers all three "/short-video" entries, which also open the link param as H5.
            if (uri.path?.startsWith("/short-video") == true) {
                IntentUtils.startH5TopicLiveActivity(activity, request.stringParam("link"))
                return
            }
            // A missing or non-numeric linkType becomes null, which is not in the allowed set, so
            // it is blocked while topics are hidden.
            val linkType = request.intParam("linkType")
            // While TeenModeManager.isTopicHidden() is true, only linkType 4 or 1000 gets past
            // this check.
            if (linkType !in setOf(4, 1000) && TeenModeManager.isTopicHidden()) {
                ToastUtils.showShortBottom("当前处于青少年模式下，请勿查看敏感内容")
                return
            }
            // The full flutterRoute, including any query, is handed to the Flutter page.
            openFlutterPage(
                FlutterPageSpec(
                    route = flutterRoute,
                    source = "home_flutter"
                )
            )
            return
        }
        // Absolute URIs and routes not in the list end up here. Params of the wrong type are
        // passed as null, not converted.
        val linkType = (request.params["linkType"] as? Number)?.toInt()
        ComponentNavigator.navigateToPage(
            context = activity,
            type = linkType,
            legacyUrl = request.params["link"] as? String,
            pageUrl = request.params["domainUrl"] as? String,
            appGhId = request.params["appUsername"] as? String,
            appAppId = request.params["appId"] as? String,
            goodsId = request.params["goodsId"] as? String,
            shopId = request.params["generalizeShopId"] as? String
        )
    }

    private fun openAgent(request: FlutterNativePageRequest) {
        // With useNativeAgentFlow the agent center is opened natively for a room id. Without it,
        // the url param is opened in the agent activity.
        if (request.booleanParam("useNativeAgentFlow")) {
            val zbId = request.stringParam("zbId")
                .ifEmpty { LiveRoomNotificationUtils.loadFirstZbid().orEmpty() }
            if (zbId.isEmpty()) {
                ToastUtils.showShortBottom("直播间参数错误")
                return
            }
            val isAgent = request.booleanParam("isAgent")
            // The guard is checked after validation. The flag is cleared in finally, so an
            // exception or cancellation in openAgentCoroutine does not block later requests.
            if (openingAgentCenter) {
                return
            }
            openingAgentCenter = true
            activity.lifecycleScope.launch {
                try {
                    openAgentCoroutine(activity, zbId, isAgent)
                } finally {
                    openingAgentCenter = false
                }
            }
            return
        }

        val url = request.stringParam("url")
        // An empty url is ignored without any message.
        if (url.isNotEmpty()) {
            IntentUtils.startAgentActivity(activity, url, UserSession.getEncryId())
        }
    }

    private fun openBrowser(request: FlutterNativePageRequest) {
        val uri = Uri.parse(request.stringParam("url"))
        // Only http and https URLs reach the browser. Any other scheme, including none, is dropped
        // silently.
        if (uri.scheme != "http" && uri.scheme != "https") {
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (_: ActivityNotFoundException) {
            ToastUtils.showShortBottom("无法打开浏览器")
        }
    }

    private fun openGoodsDetail(request: FlutterNativePageRequest) {
        val goodsId = request.stringParam("goodsId")
        if (goodsId.isEmpty()) {
            ToastUtils.showShortBottom("商品参数错误")
            return
        }
        val params = buildMap<String, String> {
            put("goodsId", goodsId)
            // Accepts either "zbId" or "zbid", taking the first non-empty one, and forwards it
            // under "zbid". It is left out when both are empty.
            val zbId = request.stringParam("zbId")
                .ifEmpty { request.stringParam("zbid") }
            if (zbId.isNotEmpty()) {
                put("zbid", zbId)
            }
        }
        activity.startActivity(
            FlutterHostActivity.createIntent(
                activity,
                FlutterPageSpec("/goods-detail", "sortlist_goods", params)
            )
        )
    }

    private fun openGoodsList(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (route.isNullOrBlank()) {
            return
        }
        // classId, secondId and zbId are always sent, as "" when missing, while the display
        // options below are added only when non-blank.
        val params = buildMap<String, String> {
            put("classId", request.stringParam("classId"))
            put("secondId", request.stringParam("secondId"))
            put("zbId", request.stringParam("zbId"))
            // Display options are passed through only when they carry a value
            listOf(
                "listStyle",
                "openLivingStatus",
                "showSubscript",
                "showTag",
                "showSubtitle",
                "showStock",
                "showPrice",
                "showSubPrice"
            ).forEach { key ->
                request.params[key]?.toString()?.takeIf { it.isNotBlank() }?.let { put(key, it) }
            }
        }
        openFlutterPage(
            FlutterPageSpec(
                route = route,
                source = "sortlist_second",
                arguments = params
            )
        )
    }

    private fun openH5(request: FlutterNativePageRequest) {
        val url = request.params["url"] as? String
        if (!url.isNullOrBlank()) {
            IntentUtils.startH5TopicLiveActivity(activity, url)
        }
    }

    private fun openH5Path(request: FlutterNativePageRequest) {
        openH5RelativePath(request)
    }

    private fun openH5RelativePath(request: FlutterNativePageRequest) {
        val url = request.params["url"] as? String
        if (!url.isNullOrBlank()) {
            // Adds a leading slash if one is missing, so "order/list" and "/order/list" both
            // become "/order/list" before being joined to the session's domain URL.
            val path = if (url.startsWith("/")) url else "/$url"
            ComponentNavigator.openTopicLive(activity, ComponentNavigator.buildUrl(UserSession.getDomainUrl(), path))
        }
    }

    private fun openShop(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (!route.isNullOrBlank()) {
            openFlutterPage(FlutterPageSpec(route, "shop"))
        }
    }

    private fun openCart(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (!route.isNullOrBlank()) {
            openFlutterPage(FlutterPageSpec(route, "cart"))
        }
    }

    private fun openFlutterPage(request: FlutterNativePageRequest) {
        openFlutterPage(
            request.toFlutterPageSpec() ?: run {
                ToastUtils.showShortBottom("页面参数错误")
                return
            }
        )
    }

    private fun openOrderList(request: FlutterNativePageRequest) {
        openFlutterPage(
            FlutterPageSpec(
                route = "/order",
                source = "order_list",
                arguments = mapOf(
                    "state" to request.stringParam("state"),
                    "isGetRelationUser" to request.stringParam(
                        "isGetRelationUser"
                    )
                )
            )
        )
    }

    private fun openMap(request: FlutterNativePageRequest) {
        // Coordinates must arrive as numbers. A string or missing value ends the method silently.
        val latitude = (request.params["latitude"] as? Number)?.toDouble() ?: return
        val longitude = (request.params["longitude"] as? Number)?.toDouble() ?: return
        val name = request.params["name"] as? String ?: ""
        val address = request.params["address"] as? String ?: ""
        // The name labels the pin, falling back to the address. For example, 31.2, 121.5 and "Shop
        // A" give "geo:31.2,121.5?q=31.2,121.5(Shop%20A)".
        val label = name.ifBlank { address }
        val encodedLabel = Uri.encode(label)
        val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude($encodedLabel)")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Checks for a handler before starting, so a device without a map app shows a toast
        // instead of throwing.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            ToastUtils.showShortBottom("未检测到可用的地图应用")
        }
    }

    private fun openRefund(request: FlutterNativePageRequest) {
        // Refund pages use the same relative-path handling as "h5path".
        openH5RelativePath(request)
    }

    private fun openDramaCenter(request: FlutterNativePageRequest) {
        val pageName = request.stringParam("pageName")
        // Only "collection" and "unlock" map to screens. Any other pageName shows the unavailable
        // toast.
        val intent = when (pageName) {
            "collection" -> ShortPlayCollectionListActivity.createIntent(activity)
            "unlock" -> ShortPlayUnlockListActivity.createIntent(activity)
            else -> null
        }
        if (intent == null) {
            ToastUtils.showShortBottom("功能暂不可用")
            return
        }
        activity.startActivity(intent)
    }

    private fun openRoomList() {
        // The result is handled by roomListLauncher, which stores and reports the chosen room.
        roomListLauncher.launch(ShopLiveSwitchActivity.createIntent(activity))
    }

    private fun openScanBind(request: FlutterNativePageRequest) {
        // Unknown regions fall back to "0"
        val region = request.stringParam("region")
            .takeIf { it in setOf("0", "1", "2") }
            ?: "0"
        YcPermissionBuilder.with(activity)
            .permission(Manifest.permission.CAMERA)
            .rationale(PermissionInterceptor(R.string.base_web_scan_permission_request))
            .request { _, allGranted ->
                if (allGranted) {
                    // The region is stored only after the camera permission is granted and just
                    // before launching, so a denial leaves no pending region.
                    pendingScanRegion = region
                    scanBindLauncher.launch(IntentUtils.startQRCodeScan(activity))
                } else {
                    ToastUtils.showShortBottom("需要相机权限才能扫码")
                }
            }
    }

    private fun openSearchList(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (route.isNullOrBlank()) {
            return
        }
        val zbId = request.stringParam("zbId")
        openFlutterPage(
            FlutterPageSpec(
                route = route,
                source = "search_list",
                arguments = mapOf(
                    "keyword" to request.stringParam("keyword"),
                    "zbId" to zbId
                )
            )
        )
    }

    private fun openSelfVerify() {
        // Uses the first stored zbid, or an empty zbid when none is stored.
        val url = "/live/m/order/myorder?zbid=${LiveRoomNotificationUtils.loadFirstZbid().orEmpty()}&tpid=0&isSelfVerification=true"
        ComponentNavigator.openTopicLive(activity, ComponentNavigator.buildUrl(UserSession.getDomainUrl(), url))
    }

    private fun openSettings() {
        IntentUtils.startSoftwareSettingsActivity(activity)
    }

    private fun openTel(request: FlutterNativePageRequest) {
        val phone = request.stringParam("phone")
        if (phone.isEmpty()) {
            ToastUtils.showShortBottom("电话号码不能为空")
            return
        }
        try {
            // ACTION_DIAL only fills in the dialer and does not place the call. A missing dialer
            // shows a toast.
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (_: Exception) {
            ToastUtils.showShortBottom("无法打开拨号界面")
        }
    }

    private fun openShare(request: FlutterNativePageRequest) {
        val url = request.params["url"] as? String
        if (url.isNullOrBlank()) {
            return
        }

        val title = request.stringParam("title")
        val description = request.stringParam("description")
        // Non-blank title and description are joined with newlines, and the url is appended. Title
        // "A" with an empty description gives "A\nurl". When both are blank, the text is just the
        // url.
        val text = listOf(title, description)
            .filter { it.isNotBlank() }
            .joinToString("\n")
            .let { sharedText ->
                if (sharedText.isBlank()) url else "$sharedText\n$url"
            }

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            activity.startActivity(Intent.createChooser(sendIntent, "分享"))
        } catch (_: Exception) {
            ToastUtils.showShortBottom("分享失败")
        }
    }

    private fun openWechatAuthorization() {
        if (openingWechatAuthorization) {
            return
        }
        openingWechatAuthorization = true
        activity.lifecycleScope.launch {
            try {
                val highlight = activity.getString(R.string.h5_wechat_authorization_tip_content_highlight)
                val content = SpannableStringBuilder(activity.getString(R.string.h5_wechat_authorization_tip_content))
                // The highlight colour is applied to the first occurrence only. An empty highlight
                // is skipped because indexOf("") would match at 0.
                val start = content.indexOf(highlight)
                if (highlight.isNotEmpty() && start >= 0) {
                    content.setSpan(
                        ForegroundColorSpan(activity.getColor(R.color.login_phone_wechat_authorization_tip_content_highlight_text_color)),
                        start,
                        start + highlight.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                val authorized = WechatAuthDialog.checkLogin(content)
                // Flutter is told only when checkLogin reports success. The flag is reset in
                // finally either way.
                if (authorized) {
                    FlutterBridgeRegistry.notifyWechatAuthorizationCompleted()
                }
            } finally {
                openingWechatAuthorization = false
            }
        }
    }

    /**
     * The shared exit for every opener that starts a Flutter page.
     */
    private fun openFlutterPage(spec: FlutterPageSpec) {
        activity.startActivity(
            FlutterHostActivity.createIntent(activity, spec)
        )
    }

    private fun FlutterNativePageRequest.stringParam(name: String): String {
        // Any value is converted with toString and trimmed, and missing keys give "". For example,
        // 12 becomes "12" and " ab " becomes "ab".
        return params[name]?.toString()?.trim().orEmpty()
    }

    private fun FlutterNativePageRequest.booleanParam(name: String): Boolean {
        // Numbers are truncated before the zero test, so 1.0 is true but 0.5 is false. Strings
        // count only as exactly "true" or "false", so "TRUE" gives false.
        return when (val value = params[name]) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            null -> false
            else -> value.toString().toBooleanStrictOrNull() ?: false
        }
    }

    private fun FlutterNativePageRequest.intParam(name: String): Int? {
        // Only numeric values convert, with any fraction dropped. A string such as "4" gives null.
        return (params[name] as? Number)?.toInt()
    }

    private fun FlutterHomeTopicSubscriptionResult.Companion.from(
        nativeResult: ActionResult
    ): FlutterHomeTopicSubscriptionResult {
        // Maps each native result code to the status string sent to Flutter. Success and message
        // are copied unchanged.
        val status = when (nativeResult.code()) {
            ActionResultCode.SUBSCRIBED -> "subscribed"
            ActionResultCode.SUBMITTED -> "submitted"
            ActionResultCode.CANCELLED -> "cancelled"
            ActionResultCode.FAILED -> "failed"
        }
        return FlutterHomeTopicSubscriptionResult(
            status,
            nativeResult.success(),
            nativeResult.message()
        )
    }
}
