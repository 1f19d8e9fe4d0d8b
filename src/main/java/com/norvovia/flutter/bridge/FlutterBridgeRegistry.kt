/*
 * Keeps one native-side MethodChannel handler per Flutter engine id, all on the same channel name,
 * and routes calls in both directions. `attach` builds and registers a `BridgeHandler` for an
 * engine. `bindHost` and `unbindHost` then set or clear a weak reference to the hosting screen,
 * and `detach` disposes the handler. Calls coming from Dart are dispatched by method name in
 * `onMethodCall`. Each is answered from the bootstrap or request providers, from host callbacks,
 * from share utilities, or by just logging. Calls going out (navigation, session, preload, scan
 * results) are looked up by engine id or broadcast to every handler, and marshalled onto the main
 * looper before `invokeMethod`.
 */
package com.norvovia.flutter.bridge

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.annotation.VisibleForTesting
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ShareUtils
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterNativePageRequest
import com.norvovia.flutter.model.FlutterNavigationRequest
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.model.NativeRequestContext
import com.norvovia.flutter.platform.ShortVideoWechat
import com.norvovia.utils.DeviceOsUtils
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import app.flutter.bridge.HostActivityContract as FlutterBridgeHost

object FlutterBridgeRegistry {

    /**
     * Every engine uses this same name; the channels stay apart because each is built on its own
     * engine's binary messenger.
     */
    const val CHANNEL_NAME = "com.norvovia.customapp/native_bridge/v1"

    /**
     * Incoming method names; any name that matches neither these constants nor the string literals
     * in `onMethodCall` is answered with `notImplemented`.
     */
    private const val METHOD_GET_BOOTSTRAP_CONTEXT = "getBootstrapContext"
    private const val METHOD_GET_REQUEST_CONTEXT = "getRequestContext"
    private const val METHOD_GET_QUICK_SWITCH_ROOMS = "getQuickSwitchRooms"
    private const val METHOD_SWITCH_QUICK_SWITCH_ROOM = "switchQuickSwitchRoom"
    private const val METHOD_GET_HOME_COMPONENT_CAPABILITIES = "getHomeComponentCapabilities"
    private const val METHOD_OPEN_NATIVE_PAGE = "openNativePage"
    private const val METHOD_NAVIGATE = "navigate"
    private const val METHOD_AGENT_BOUND = "agentBound"
    private const val METHOD_PRELOAD_HOME = "preloadHome"
    private const val METHOD_PRELOAD_SORT_LIST_HOME = "preloadSortListHome"
    private const val METHOD_CLOSE = "close"
    private const val METHOD_IS_CAN_SHARE_WECHAT = "isCanShareWeChat"
    private const val METHOD_DO_SHARE_URL_2_WECHAT = "doShareUrl2WeChat"
    private const val METHOD_REQUEST_LOGIN = "requestLogin"
    private const val METHOD_SESSION_CHANGED = "sessionChanged"
    private const val METHOD_HOME_MEMBER_REGISTER = "homeMemberRegister"
    private const val METHOD_HOME_TOPIC_SUBSCRIBE = "homeTopicSubscribe"
    private const val METHOD_GOODS_DETAIL_CONTENT_READY = "goodsDetailContentReady"
    private const val METHOD_SCAN_BIND_RESULT = "scanBindResult"

    /**
     * Flutter channel calls and replies must happen on the platform main thread, so off-main
     * callers are posted through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by engine id. `attach` disposes any previous entry for an id, so each id holds at most
     * one live handler. Broadcasts iterate this map while other threads may attach or detach,
     * which ConcurrentHashMap allows without throwing.
     */
    private val handlers = ConcurrentHashMap<String, BridgeHandler>()

    /**
     * 在主线程执行 [block]；已在主线程时直接执行。
     */
    private fun runOnMainThread(block: () -> Unit) {
        // Runs synchronously when already on main; otherwise the block runs later, in queue order
        // with other posted work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

    /** 单个引擎的 MethodChannel 处理器。 */
    class BridgeHandler(
        val channel: MethodChannel,
        val pageSpec: FlutterPageSpec,
        private val bootstrapProvider: () -> FlutterBootstrapContext,
        private val requestContextProvider: () -> NativeRequestContext
    ) : MethodChannel.MethodCallHandler {

        /**
         * Held weakly so the registry never keeps a host screen alive. When it is null or
         * collected, host-dependent calls fall back to null, false, default or "unsupported"
         * replies.
         */
        var hostRef: WeakReference<FlutterBridgeHost>? = null

        /** 注册 channel 内部处理器。 */
        fun register() {
            // Until this runs, Dart calls on the channel have no handler here; `attach` calls it
            // before storing the handler.
            channel.setMethodCallHandler(this)
        }

        /** 注销 channel 并清理宿主引用。 */
        fun dispose() {
            // Clearing the channel handler stops further dispatch to this object; callbacks
            // already handed to a host still hold their own `result`.
            channel.setMethodCallHandler(null)
            hostRef = null
        }

        /** 从请求对象中提取目标页 route 与归一化参数。 */
        private fun toNativePageRequest(call: MethodCall): FlutterNativePageRequest {
            // Non-map arguments make `args` null, which yields route "" and empty params.
            val args = call.arguments as? Map<*, *>
            val route = args?.get("page") as? String ?: ""
            // "params" takes precedence. If "params" holds a non-map value, the cast gives null
            // and "arguments" is not tried.
            val params = (args?.get("params") ?: args?.get("arguments")) as? Map<*, *>
            // Keys are stringified: {1: "x"} becomes {"1": "x"}. If two keys stringify alike, the
            // later entry wins.
            val normalizedParams = params
                ?.entries
                ?.associate { (key, value) -> key.toString() to value }
                ?: emptyMap()
            // A blank route is only logged; the request is still passed to the host.
            if (route.isBlank()) {
                LogUtils.i("FlutterBridge", "openNativePage 缺少 page 参数: ${JSONObject.wrap(call.arguments)}")
            }
            return FlutterNativePageRequest(page = route, params = normalizedParams)
        }

        /** 向 Flutter 侧发送内部导航指令。 */
        fun navigate(location: String) {
            // Same main-thread marshalling as `runOnMainThread`, written inline; the outbound
            // senders below repeat it.
            val invoke = {
                channel.invokeMethod(METHOD_NAVIGATE, mapOf("route" to location))
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke()
            } else {
                mainHandler.post(invoke)
            }
        }

        /** 通知 Flutter 代理绑定状态变化。 */
        fun notifyAgentBound() {
            val invoke = {
                channel.invokeMethod(METHOD_AGENT_BOUND, null)
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke()
            } else {
                mainHandler.post(invoke)
            }
        }

        /**
         * 通知 Flutter 当前登录态变化，必要时仅更新快照中的 [zbIdOverride] 对应字段。
         */
        fun notifySessionChanged(
            zbIdOverride: String,
            reason: String? = null
        ) {
            // The provider is read inside the block, so the snapshot reflects state when the block
            // runs on main, not when the caller asked.
            val invoke = {
                val current = bootstrapProvider()
                val snapshot = current.let { context ->
                    val cookieBean = context.cookieBean
                    // The override applies only when it is non-blank, a cookie bean exists, and
                    // its zbId differs. For example, bean zbId "a" with override "b" sends "b",
                    // while override "" sends the provider's snapshot as is.
                    if (
                        zbIdOverride.isBlank() ||
                        cookieBean == null ||
                        cookieBean.zbId == zbIdOverride
                    ) {
                        context
                    } else {
                        context.copy(cookieBean = cookieBean.copy(zbId = zbIdOverride))
                    }
                }
                channel.invokeMethod(
                    METHOD_SESSION_CHANGED,
                    snapshot.toMap().toMutableMap().apply {
                        // The "reason" key is added only when a reason is given; otherwise Dart
                        // receives the plain snapshot map.
                        reason?.let { put("reason", it) }
                    }
                )
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke()
            } else {
                mainHandler.post(invoke)
            }
        }

        /** 向 Flutter 侧发送本地 home 预热指令。 */
        fun preloadHome(routeZbId: String) {
            // Registry callers default `routeZbId` to "", which is sent unchanged as the "zbId"
            // value.
            val invoke = {
                channel.invokeMethod(METHOD_PRELOAD_HOME, mapOf("zbId" to routeZbId))
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke()
            } else {
                mainHandler.post(invoke)
            }
        }

        /** 向 Flutter 侧发送本地 sortList 预热指令。 */
        fun preloadSortListHome(routeZbId: String) {
            val invoke = {
                channel.invokeMethod(METHOD_PRELOAD_SORT_LIST_HOME, mapOf("zbId" to routeZbId))
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke()
            } else {
                mainHandler.post(invoke)
            }
        }

        /**
         * Each branch must answer `result` once. Some answer later through host callbacks, and
         * those replies are hopped back to the main thread.
         */
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                METHOD_GET_BOOTSTRAP_CONTEXT -> result.success(bootstrapProvider().toMap())

                METHOD_GET_REQUEST_CONTEXT -> result.success(requestContextProvider().toMap())

                METHOD_GET_QUICK_SWITCH_ROOMS -> {
                    val host = hostRef?.get()
                    // With no host the reply is an immediate null; otherwise it waits until the
                    // host hands back a snapshot.
                    if (host == null) {
                        result.success(null)
                    } else {
                        host.onFlutterGetQuickSwitchRooms { snapshot ->
                            runOnMainThread {
                                result.success(snapshot)
                            }
                        }
                    }
                }

                METHOD_SWITCH_QUICK_SWITCH_ROOM -> {
                    val args = call.arguments as? Map<*, *>
                    val id = args?.get("id") as? String
                    val host = hostRef?.get()
                    // False when "id" is missing, not a string, blank, or there is no host;
                    // otherwise the host's own boolean is returned.
                    val ok = if (id.isNullOrBlank() || host == null) {
                        false
                    } else {
                        host.onFlutterSwitchQuickSwitchRoom(id)
                    }
                    result.success(ok)
                }

                // Host capabilities take priority over the delegate defaults, and either is
                // converted to a list under the "supported" key.
                METHOD_GET_HOME_COMPONENT_CAPABILITIES -> {
                    result.success(
                        mapOf(
                            "supported" to (
                                    hostRef?.get()?.flutterHomeComponentCapabilities()
                                        ?: FlutterBridgeHostDelegate.defaultHomeComponentCapabilities()
                                    ).toList()
                        )
                    )
                }

                // Replies null whether or not a host received the request, so Dart cannot tell if
                // a page opened.
                METHOD_OPEN_NATIVE_PAGE -> {
                    hostRef?.get()?.onFlutterOpenNativePage(toNativePageRequest(call))
                    result.success(null)
                }

                METHOD_CLOSE -> {
                    hostRef?.get()?.onFlutterCloseRequested()
                    result.success(null)
                }

                METHOD_IS_CAN_SHARE_WECHAT -> {
                    // Reports only whether WeChat is installed.
                    result.success(ShareUtils.isWeChatInstalled())
                }

                METHOD_DO_SHARE_URL_2_WECHAT -> {
                    val args = call.arguments as? Map<*, *>
                    val url = args?.get("url") as? String
                    // A missing or blank url answers false without sharing. True means the share
                    // was handed to `ShareUtils`, not that it finished.
                    if (url.isNullOrBlank()) {
                        result.success(false)
                    } else {
                        ShareUtils.shareWebpage(
                            url = url,
                            title = args?.get("title") as? String,
                            description = args?.get("desc") as? String,
                            thumbUrl = args?.get("thumbUrl") as? String
                        )
                        result.success(true)
                    }
                }

                "shortVideoShare" -> ShortVideoWechat.share(call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>(), result)

                "shortVideoSubscribe" -> ShortVideoWechat.subscribe(call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>(), result)

                METHOD_HOME_TOPIC_SUBSCRIBE -> {
                    // `from` returns null for unusable arguments, which this branch treats as a
                    // missing zbId.
                    val request = FlutterHomeTopicSubscriptionRequest.from(call.arguments)
                    if (request == null) {
                        result.error("invalid_arguments", "homeTopicSubscribe 缺少有效的 zbId", null)
                        // Leaves `onMethodCall` right after the error so no second reply follows.
                        return
                    }
                    val host = hostRef?.get()
                    if (host == null) {
                        // With no host, an "unsupported" outcome is returned instead of an error.
                        result.success(FlutterHomeTopicSubscriptionResult.unsupported().toMap())
                    } else {
                        host.onFlutterHomeTopicSubscribe(request) { outcome ->
                            runOnMainThread {
                                result.success(outcome.toMap())
                            }
                        }
                    }
                }

                METHOD_REQUEST_LOGIN -> {
                    val args = call.arguments as? Map<*, *>
                    // Falls back to the page spec's source when "source" is absent or not a
                    // string.
                    val source = args?.get("source") as? String ?: pageSpec.source
                    hostRef?.get()?.onFlutterRequestLogin(source)
                    result.success(null)
                }

                METHOD_GOODS_DETAIL_CONTENT_READY -> {
                    hostRef?.get()?.onFlutterGoodsDetailContentReady()
                    result.success(null)
                }
                "setHomeVideoFullscreen" -> {
                    val args = call.arguments as? Map<*, *>
                    val fullscreen = args?.get("fullscreen") as? Boolean
                    // Only a real Boolean passes; a string "true" or a missing key gets an
                    // `invalid_arguments` error.
                    if (fullscreen == null) {
                        result.error(
                            "invalid_arguments",
                            "缺少 fullscreen 布尔值",
                            null
                        )
                    } else {
                        hostRef?.get()?.onFlutterHomeVideoFullscreen(fullscreen)
                        result.success(null)
                    }
                }

                "homeLoadTiming" -> {
                    val args = call.arguments as? Map<*, *>
                    val phase = args?.get("phase") as? String
                    // Any Number is truncated to a long, so 12.9 becomes 12.
                    val elapsedMs = (args?.get("elapsedMs") as? Number)?.toLong()
                    // Only these phases are logged; the set is rebuilt on each call.
                    val homeStartupPhases = setOf(
                        "load_started",
                        "cache_visible",
                        "template_received",
                        "data_context_received",
                        "components_completed",
                        "pv_completed",
                        "load_completed"
                    )
                    // Unknown phases or a missing elapsedMs are ignored silently, yet still
                    // answered with success.
                    if (phase in homeStartupPhases && elapsedMs != null) {
                        Log.i(
                            "HomeStartup",
                            "phase=$phase elapsedMs=$elapsedMs uptimeMs=${SystemClock.elapsedRealtime()}"
                        )
                    }
                    result.success(null)
                }
                "homeLoadFailed",
                "homeFirstContentVisible",
                "homeContentReady" -> {
                    // These three events only log the method name with the current
                    // elapsed-realtime stamp.
                    Log.i("HomeStartup", "${call.method} uptimeMs=${SystemClock.elapsedRealtime()}")
                    result.success(null)
                }
                METHOD_HOME_MEMBER_REGISTER -> {
                    val args = call.arguments as? Map<*, *>
                    val targetUrl = args?.get("url") as? String
                    val host = hostRef?.get()
                    // Short-circuits in order: a usable url, a bound host, the Huawei
                    // non-pure-Harmony check, and the host's own true return. Only then does the
                    // host's callback give the answer. Inside it, `runCatching` drops an exception
                    // from `success` rather than throwing on main.
                    val handled = !targetUrl.isNullOrBlank() &&
                        host != null &&
                        DeviceOsUtils.isHuaweiNonPureHarmonyOs() &&
                        host.onFlutterHomeMemberRegister(targetUrl, bootstrapProvider()) {
                            outcome -> runOnMainThread { runCatching { result.success(mapOf("type" to outcome)) } }
                        }
                    // Any failed precondition, or the host returning false, answers "unsupported".
                    if (!handled) result.success(mapOf("type" to "unsupported"))
                }

                else -> result.notImplemented()
            }
        }

    }

    /** 为指定引擎挂载 channel 处理器。 */
    fun attach(
        engineId: String,
        engine: FlutterEngine,
        pageSpec: FlutterPageSpec,
        bootstrapProvider: () -> FlutterBootstrapContext,
        requestContextProvider: () -> NativeRequestContext
    ) {
        // Disposing before registering matters when the same engine is re-attached. Both channels
        // share one messenger and name, so disposing after `register` would clear the new handler.
        handlers.remove(engineId)?.dispose()
        val channel = MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL_NAME)
        val handler = BridgeHandler(
            channel = channel,
            pageSpec = pageSpec,
            bootstrapProvider = bootstrapProvider,
            requestContextProvider = requestContextProvider
        )
        handler.register()
        // Stored only after `register`, so a handler found in the map is already receiving calls.
        handlers[engineId] = handler
    }

    /** 为指定引擎绑定宿主回调对象。 */
    fun bindHost(engineId: String, host: FlutterBridgeHost?) {
        // Does nothing for an id that is not attached; passing null clears the host.
        handlers[engineId]?.hostRef = host?.let { WeakReference(it) }
    }

    /**
     * 移除宿主引用；若传入 [expectedHost]，必须与当前绑定实例一致才执行。
     */
    fun unbindHost(engineId: String, expectedHost: FlutterBridgeHost? = null) {
        val handler = handlers[engineId] ?: return
        val boundHost = handler.hostRef?.get()
        // The guard stops a departing host from clearing a newer one. If the bound host was
        // already collected, `boundHost` is null and any non-null `expectedHost` mismatches, so
        // the stale empty reference stays.
        if (expectedHost != null && boundHost != expectedHost) {
            return
        }
        handler.hostRef = null
    }

    /** 从注册表中移除并注销指定引擎的 bridge handler。 */
    fun detach(engineId: String) {
        // Unknown ids are a no-op.
        handlers.remove(engineId)?.dispose()
    }

    @VisibleForTesting
    internal fun hasHandler(engineId: String): Boolean = handlers.containsKey(engineId)

    /** 请求指定引擎执行内部导航；成功投递返回 `true`，未挂载返回 `false`。 */
    fun navigate(engineId: String, request: FlutterNavigationRequest): Boolean {
        // True means the call was invoked or posted, not that Dart handled it.
        val handler = handlers[engineId] ?: return false
        handler.navigate(request.location())
        return true
    }

    /** 通知指定引擎刷新代理绑定状态。 */
    fun notifyAgentBound(engineId: String): Boolean {
        val handler = handlers[engineId] ?: return false
        handler.notifyAgentBound()
        return true
    }

    /** 向所有已挂载引擎广播代理绑定状态刷新事件。 */
    fun notifyAgentBoundToAll() {
        // A handler detached between reading the key and the lookup is skipped, because
        // `notifyAgentBound` then returns false.
        handlers.keys.forEach { engineId ->
            notifyAgentBound(engineId)
        }
    }

    /** 通知指定引擎登录态已变更。 */
    fun notifySessionChanged(engineId: String, zbIdOverride: String = ""): Boolean {
        // The default "" override sends the provider's snapshot without changes.
        val handler = handlers[engineId] ?: return false
        handler.notifySessionChanged(zbIdOverride)
        return true
    }

    /** 微信授权完成后通知所有引擎刷新登录态。 */
    fun notifyWechatAuthorizationCompleted() {
        // Each engine gets its current snapshot, tagged with reason "wechatAuthorization".
        handlers.values.forEach { handler ->
            handler.notifySessionChanged(zbIdOverride = "", reason = "wechatAuthorization")
        }
    }

    /**
     * Refreshes session only for handlers whose page spec route is "/home" or "/personal", without
     * a reason key.
     */
    fun notifyTopNavigationChanged() {
        handlers.values.forEach { handler ->
            if (handler.pageSpec.route == "/home" || handler.pageSpec.route == "/personal") {
                handler.notifySessionChanged(zbIdOverride = "")
            }
        }
    }

    /** 通知指定引擎预热 home。 */
    fun preloadHome(engineId: String, routeZbId: String = ""): Boolean {
        // Returns false without sending when the engine is not attached.
        val handler = handlers[engineId] ?: return false
        handler.preloadHome(routeZbId)
        return true
    }

    /** 通知指定引擎预热 sortList home。 */
    fun preloadSortListHome(engineId: String, routeZbId: String = ""): Boolean {
        // Returns false without sending when the engine is not attached.
        val handler = handlers[engineId] ?: return false
        handler.preloadSortListHome(routeZbId)
        return true
    }

    /** Tells every engine how binding a scanned code ended. */
    fun notifyScanBindResult(success: Boolean, message: String) {
        // The whole loop is posted to main, so the iteration itself runs there, not only each
        // `invokeMethod`.
        runOnMainThread {
            handlers.values.forEach { handler ->
                handler.channel.invokeMethod(
                    METHOD_SCAN_BIND_RESULT,
                    mapOf("success" to success, "message" to message)
                )
            }
        }
    }

    /** Tells every engine that the user switched to the live room [zbid]. */
    fun notifyRoomSwitched(zbid: String) {
        // Pushes `zbid` as the override to every engine. A blank `zbid` leaves snapshots unchanged
        // but still carries reason "roomSwitched".
        handlers.values.forEach { handler ->
            handler.notifySessionChanged(zbIdOverride = zbid, reason = "roomSwitched")
        }
    }
}
