/*
 * Turns page requests that arrive from Flutter as FlutterNativePageRequest into native navigation
 * for the FragmentActivity it wraps. openNativePage dispatches on the request's page name. Each
 * handler reads loosely typed values from the request's params map and then does one of three
 * things: starts FlutterHostActivity with a FlutterPageSpec, sends a web path through
 * ComponentNavigator, or fires a system intent for maps, dialing or sharing. The onClose callback
 * is how this delegate asks its host to dismiss the current Flutter page, either after a login
 * redirect or on request.
 */
package app.flutter.bridge

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norvovia.R
import com.norvovia.flutter.model.FlutterNativePageRequest
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterHostActivity
import com.norvovia.utils.IntentUtils
import app.liveroom.notify.Logger2
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils
import app.navigation.ComponentNavigator
import app.navigation.ScanHandler
import permission.PermissionBuilder
import rationale.PermissionRationale
import kotlinx.coroutines.launch

/**
 * Holds the host activity and a close callback. Because scanLauncher is registered while this
 * object is constructed, and AndroidX forbids registering result callers once an activity is
 * STARTED, build this delegate early, such as in onCreate.
 */
class FlutterBridgeHostDelegate(
    val activity: FragmentActivity,
    private val onClose: () -> Unit,
) {

    companion object {
        /**
         * Its value matches the "flutterGoodsDetail" case label in openNativePage, which compares
         * against the literal rather than this constant.
         */
        @Deprecated("Flutter commerce list is the default goods-detail route; H5 detail remains as fallback/rollback.")
        const val ROUTE_GOODS_DETAIL = "flutterGoodsDetail"
    }

    /**
     * Runs when the QR scanner started by scanBind returns. A result with no data or no
     * "scan_result" extra is silently ignored.
     */
    private val scanLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        result.data?.getStringExtra("scan_result")?.let { scanResult ->
            activity.lifecycleScope.launch {
                // A missing id becomes an empty string before it is passed on, so processScanCode
                // always receives a non-null value.
                val zbid = LiveRoomNotificationUtils.loadFirstZbid() ?: ""
                ScanHandler.processScanCode(scanResult, "0", zbid, activity)
            }
        }
    }

    /**
     * Does nothing when the user is already logged in. Otherwise it opens login and closes the
     * Flutter page in that order, so the login screen starts before the host is dismissed.
     */
    fun requireLogin(page: String?) {
        if (VzanSPUtils.isLoggedIn()) return
        IntentUtils.startLoginActivity(activity)
        onClose()
    }

    fun closeFlutterPage() {
        onClose()
    }

    fun openLink(request: FlutterNativePageRequest) {
        // Only numeric values are accepted. A decoded 3.0 becomes linkType 3, while the string "3"
        // fails the cast and passes null.
        val linkType = request.params["linkType"] as? Number
        ComponentNavigator.navigateToPage(
            activity,
            linkType?.toInt(),
            request.params["link"] as? String,
            request.params["domainUrl"] as? String,
            request.params["appId"] as? String,
            request.params["appUsername"] as? String,
            request.params["goodsId"] as? String,
            request.params["generalizeShopId"] as? String,
            request.params["agt"] as? String,
        )
    }

    fun openFlutterPage(spec: FlutterPageSpec) {
        activity.startActivity(FlutterHostActivity.createIntent(activity, spec))
    }

    fun openGoodsDetail(request: FlutterNativePageRequest) {
        // getStringParam trims the value, so a goodsId of only spaces counts as empty and shows
        // the error toast.
        val goodsId = request.getStringParam("goodsId")
        if (goodsId.isEmpty()) {
            ToastUtils.showMessageIfNotNull("商品参数错误")
            return
        }
        val params = mutableMapOf<String, String>("goodsId" to goodsId)
        // Prefers the "zbId" key and falls back to "zbid". Either way the value is stored under
        // lowercase "zbid" and is left out when both are empty.
        val zbId = request.getStringParam("zbId").ifEmpty { request.getStringParam("zbid") }
        if (zbId.isNotEmpty()) params["zbid"] = zbId.toString()
        activity.startActivity(
            FlutterHostActivity.createIntent(
                activity,
                FlutterPageSpec(
                    route = "/goods-detail",
                    source = "sortlist_goods",
                    arguments = params,
                ),
            )
        )
    }

    fun openGoodsList(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (route.isNullOrBlank()) return
        // These three keys are always sent, as empty strings when absent. For example, a request
        // with only classId "7" yields classId "7", secondId "" and zbId "".
        val params = mutableMapOf(
            "classId" to request.getStringParam("classId"),
            "secondId" to request.getStringParam("secondId"),
            "zbId" to request.getStringParam("zbId"),
        )
        // Each optional display flag is copied only when present and non-blank, using its toString
        // form. A boolean true therefore arrives as "true" and a number 2 as "2".
        listOf(
            "listStyle",
            "openLivingStatus",
            "showSubscript",
            "showTag",
            "showSubtitle",
            "showStock",
            "showPrice",
            "showSubPrice",
        ).forEach { key ->
            request.params[key]?.toString()?.takeIf { it.isNotBlank() }?.let {
                params[key] = it
            }
        }
        openFlutterPage(
            FlutterPageSpec(
                route = route,
                source = "sortlist_second",
                arguments = params,
            )
        )
    }

    fun openShopList(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        // A missing or blank route cancels the request without any toast; the same applies to the
        // other route-driven openers.
        if (route.isNullOrBlank()) return
        openFlutterPage(
            FlutterPageSpec(
                route = route,
                source = "shop",
            )
        )
    }

    fun openSearchList(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (route.isNullOrBlank()) return
        openFlutterPage(
            FlutterPageSpec(
                route = route,
                source = "search_list",
                arguments = mapOf(
                    "keyword" to request.getStringParam("keyword"),
                    "zbId" to request.getStringParam("zbId"),
                ),
            )
        )
    }

    fun openH5OrTopic(request: FlutterNativePageRequest) {
        val url = request.params["url"] as? String
        if (url.isNullOrBlank()) return
        IntentUtils.startH5TopicLiveActivity(activity, url)
    }

    fun openH5Path(request: FlutterNativePageRequest) {
        openWebPath(request)
    }

    fun openWebPath(request: FlutterNativePageRequest) {
        val rawUrl = request.params["url"] as? String
        // The url is treated as a path. "order/list" is sent as "/order/list", and a value already
        // starting with "/" is kept unchanged. The -1 and the stored domain URL are handed to
        // navigateTo.
        if (rawUrl.isNullOrBlank()) return
        ComponentNavigator.navigateTo(
            activity,
            -1,
            if (rawUrl.startsWith("/")) rawUrl else "/$rawUrl",
            VzanSPUtils.getDomainUrl(),
        )
    }

    fun openMap(request: FlutterNativePageRequest) {
        // Both coordinates must be numbers, otherwise nothing happens. The label uses the name and
        // falls back to the address when the name is blank.
        val lat = request.params["latitude"] as? Number ?: return
        val lng = request.params["longitude"] as? Number ?: return
        val latitude = lat.toDouble()
        val longitude = lng.toDouble()
        val name = request.params["name"] as? String ?: ""
        val address = request.params["address"] as? String ?: ""
        val label = Uri.encode(name.ifBlank { address })

        // For 31.2, 121.5 with the blank name and address "A St", this builds
        // geo:31.2,121.5?q=31.2,121.5(A%20St).
        val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude($label)")
        val mapIntent = Intent(Intent.ACTION_VIEW, uri)
        // Checks for a handling app before starting, so a device without a map app gets a toast
        // instead of an ActivityNotFoundException.
        if (mapIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(mapIntent)
        } else {
            ToastUtils.showMessageIfNotNull("未检测到可用的地图应用")
        }
    }

    fun openNativePage(request: FlutterNativePageRequest) {
        Logger2.debug("====request==$request")
        // Each branch returns, so the code after this block runs only for page names that matched
        // no case.
        when (request.page) {
            "h5path" -> { openH5Path(request); return }
            "openMap" -> { openMap(request); return }
            "selfVerify" -> { openSelfVerify(); return }
            "refund" -> { openRefund(request); return }
            "scanBind" -> { scanBind(); return }
            "searchList" -> { openSearchList(request); return }
            "orderList" -> { openOrderList(request); return }
            "h5" -> { openH5OrTopic(request); return }
            "tel" -> { dial(request); return }
            "shop" -> { openShopList(request); return }
            "share" -> { share(request); return }
            "goodsList" -> { openGoodsList(request); return }
            "settings" -> { openSettings(); return }
            "flutterGoodsDetail" -> { openGoodsDetail(request); return }
            "navigate" -> { openLink(request); return }
        }
        // Unknown pages fall back to H5 when a url is supplied
        val url = request.params["url"] as? String
        // An unknown page with a url opens it through openH5OrTopic; one without a url shows a
        // toast naming the page.
        if (!url.isNullOrBlank()) {
            openH5OrTopic(request)
        } else {
            ToastUtils.showMessageIfNotNull("Flutter 请求打开未知原生页面：${request.page}")
        }
    }

    fun openOrderList(request: FlutterNativePageRequest) {
        openFlutterPage(
            FlutterPageSpec(
                route = "/order",
                source = "order_list",
                arguments = mapOf(
                    "state" to request.getStringParam("state"),
                    "isGetRelationUser" to request.getStringParam("isGetRelationUser"),
                ),
            )
        )
    }

    fun dial(request: FlutterNativePageRequest) {
        val phone = request.getStringParam("phone")
        if (phone.isEmpty()) {
            ToastUtils.showMessageIfNotNull("电话号码不能为空")
            return
        }
        // startActivity can throw, for example when no dialer is installed; the catch turns that
        // into a toast.
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            activity.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showMessageIfNotNull("无法打开拨号界面")
        }
    }

    fun openSettings() {
        IntentUtils.startSoftwareSettingsActivity(activity)
    }

    fun openRefund(request: FlutterNativePageRequest) {
        openWebPath(request)
    }

    fun openSelfVerify() {
        // The first zbid is inserted into the query string as returned, with tpid fixed at 0 and
        // the self-verification flag set.
        val path = "/live/m/order/myorder?zbid=${LiveRoomNotificationUtils.loadFirstZbid()}&tpid=0&isSelfVerification=true"
        ComponentNavigator.navigateTo(activity, -1, path, VzanSPUtils.getDomainUrl())
    }

    fun scanBind() {
        // The scanner launches only when the camera permission is fully granted, and its result is
        // handled by scanLauncher.
        PermissionBuilder.with(activity)
            .permission(Manifest.permission.CAMERA)
            .rationale(
                PermissionRationale(R.string.base_web_scan_permission_request)
            )
            .request { _, allGranted ->
                if (allGranted) {
                    scanLauncher.launch(IntentUtils.startQRCodeScan(activity))
                } else {
                    ToastUtils.showMessageIfNotNull("需要相机权限才能扫码")
                }
            }
    }

    fun share(request: FlutterNativePageRequest) {
        val url = request.params["url"] as? String
        if (url.isNullOrBlank()) return
        val text = listOf(
            request.getStringParam("title"),
            request.getStringParam("description"),
        ).filter { it.isNotBlank() }.joinToString("\n")
        val message = if (text.isBlank()) url else "$text\n$url"
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, message)
        }
        try {
            activity.startActivity(Intent.createChooser(intent, "分享"))
        } catch (e: Exception) {
            ToastUtils.showMessageIfNotNull("分享失败")
        }
    }

    /**
     * Turns any param value into trimmed text, such as 42 into "42". A missing or null value gives
     * "", so callers test with isEmpty rather than null.
     */
    private fun FlutterNativePageRequest.getStringParam(key: String): String {
        return params[key]?.toString()?.trim().orEmpty()
    }

}
