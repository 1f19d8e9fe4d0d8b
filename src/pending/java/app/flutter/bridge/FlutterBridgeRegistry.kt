/*
 * Keeps one method-channel bridge for each Flutter engine, keyed by engine id. Native code uses it
 * to push navigation, session, preload and binding events into Dart, and Dart uses it to ask
 * native for login, native pages, context maps, closing and WeChat sharing. attach must run first
 * for an engine id, and bindHost then points its handler at the current host. unbindHost and
 * detach release those references. The registry-level notify methods return false when the id is
 * not attached, and outgoing calls are sent on the main looper, either directly or through the
 * shared main-thread Handler.
 */
package app.flutter.bridge

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import app.liveroom.notify.Logger2
import app.melrarix.ShareUtils
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterNativePageRequest
import com.norvovia.flutter.model.FlutterNavigationRequest
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.model.NativeRequestContext
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object FlutterBridgeRegistry {
    /**
     * Every engine uses this same name; channels stay apart because each one is built on its own
     * engine's binary messenger.
     */
    const val CHANNEL_NAME = "com.norvovia.customapp/native_bridge/v1"

    // close 由 Flutter 调用，其余为 Native → Flutter 方法
    const val CLOSE_METHOD = "close"
    const val NAVIGATE_METHOD = "navigate"
    const val PRELOAD_SORT_LIST_METHOD = "preloadSortListHome"
    const val SESSION_CHANGED_METHOD = "sessionChanged"
    const val AGENT_BOUND_METHOD = "agentBound"
    // Flutter → Native 方法
    const val REQUEST_LOGIN_METHOD = "requestLogin"
    const val OPEN_NATIVE_PAGE_METHOD = "openNativePage"
    const val GET_BOOTSTRAP_CONTEXT_METHOD = "getBootstrapContext"
    const val GET_REQUEST_CONTEXT_METHOD = "getRequestContext"
    const val GOODS_DETAIL_CONTENT_READY_METHOD = "goodsDetailContentReady"

    // 微信分享方法
    const val IS_CAN_SHARE_WECHAT_METHOD = "isCanShareWeChat"
    const val DO_SHARE_URL_METHOD = "doShareUrl2WeChat"

    /**
     * Wraps a lambda as a Runnable so runOnMainThread can post it to mainHandler.
     */
    private class MainThreadTask(private val function: () -> Unit) : Runnable {
        override fun run() {
            function.invoke()
        }
    }

    /**
     * Serves one engine. Calls that need the host skip the host action when none is bound or it
     * has been collected, but they still reply success so the Dart future completes.
     */
    class BridgeHandler(
        val channel: MethodChannel,
        private val pageSpec: FlutterPageSpec,
        private val bootstrapProvider: () -> FlutterBootstrapContext,
        private val requestContextProvider: () -> NativeRequestContext
    ) : MethodChannel.MethodCallHandler {
        /** 弱引用，并在 dispose 时显式置空，避免被 MethodChannel 回调长期持有导致内存泄漏。 */
        var hostRef: WeakReference<HostActivityContract>? = null

        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            // Each branch replies exactly once: handled names get success, and unknown names get
            // notImplemented.
            when (call.method) {
                REQUEST_LOGIN_METHOD -> {
                    val arguments = call.arguments as? Map<*, *>
                    // Falls back to the page spec's source when the arguments are not a map, or
                    // when "source" is absent or not a string.
                    val source = arguments?.get("source") as? String ?: pageSpec.source
                    hostRef?.get()?.onFlutterRequestLogin(source)
                    result.success(null)
                }
                OPEN_NATIVE_PAGE_METHOD -> {
                    hostRef?.get()?.onFlutterOpenNativePage(parseOpenNativePageRequest(call))
                    result.success(null)
                }
                GET_BOOTSTRAP_CONTEXT_METHOD -> {
                    // Providers are invoked on every call, so Dart gets the context as it is now,
                    // not as it was at attach time.
                    result.success(bootstrapProvider.invoke().toMap())
                }
                GET_REQUEST_CONTEXT_METHOD -> {
                    result.success(requestContextProvider.invoke().toMap())
                }
                CLOSE_METHOD -> {
                    hostRef?.get()?.onFlutterCloseRequested()
                    result.success(null)
                }
                GOODS_DETAIL_CONTENT_READY_METHOD -> {
                    hostRef?.get()?.onFlutterGoodsDetailContentReady()
                    result.success(null)
                }
                IS_CAN_SHARE_WECHAT_METHOD -> {
                    result.success(ShareUtils.isWeChatInstalled())
                }
                DO_SHARE_URL_METHOD -> {
                    val arguments = call.arguments as? Map<*, *>
                    val url = arguments?.get("url") as? String
                    // A missing, non-string or blank url replies false and shares nothing. Absent
                    // or non-string title, desc and thumbUrl are passed on as null.
                    if (url.isNullOrBlank()) {
                        result.success(false)
                    } else {
                        ShareUtils.shareWebpage(
                            url = url,
                            title = arguments?.get("title") as? String,
                            description = arguments?.get("desc") as? String,
                            thumbUrl = arguments?.get("thumbUrl") as? String
                        )
                        // true only reports that shareWebpage was called.
                        result.success(true)
                    }
                }
                else -> result.notImplemented()
            }
        }

        fun register() {
            // Until this runs, calls from Dart on this channel reach no Kotlin handler.
            channel.setMethodCallHandler(this)
        }

        fun dispose() {
            // Detaching the handler and dropping the host stops a disposed bridge from forwarding
            // calls to an old activity.
            channel.setMethodCallHandler(null)
            hostRef = null
        }

        /**
         * For example, notifyNavigate("/goods/1") sends {"route": "/goods/1"}. Off the main
         * thread, the same call is posted to mainHandler instead.
         */
        fun notifyNavigate(location: String) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                channel.invokeMethod(NAVIGATE_METHOD, mapOf("route" to location))
            } else {
                mainHandler.post { channel.invokeMethod(NAVIGATE_METHOD, mapOf("route" to location)) }
            }
        }

        fun notifySessionChanged(zbIdOverride: String) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                val ctx = bootstrapProvider()
                val cookie = ctx.cookieBean
                // The override applies only when it is non-blank, the cookie exists and its zbId
                // differs. For example, a cookie zbId of "a" with override "b" sends a copy
                // carrying "b", while a blank override sends the context unchanged.
                val updatedCtx = if (zbIdOverride.isNotBlank() && cookie != null && cookie.zbId != zbIdOverride) {
                    ctx.copy(cookieBean = cookie.copy(zbId = zbIdOverride))
                } else {
                    ctx
                }
                channel.invokeMethod(SESSION_CHANGED_METHOD, updatedCtx.toMap())
            } else {
                mainHandler.post {
                    // In the posted branch, the provider is read when the post runs, so the
                    // snapshot reflects state at that later moment.
                    val ctx = bootstrapProvider()
                    val cookie = ctx.cookieBean
                    val updatedCtx = if (zbIdOverride.isNotBlank() && cookie != null && cookie.zbId != zbIdOverride) {
                        ctx.copy(cookieBean = cookie.copy(zbId = zbIdOverride))
                    } else {
                        ctx
                    }
                    channel.invokeMethod(SESSION_CHANGED_METHOD, updatedCtx.toMap())
                }
            }
        }

        fun notifyPreloadSortList(routeZbId: String) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // A blank routeZbId is still sent, as "zbId": "".
                channel.invokeMethod(PRELOAD_SORT_LIST_METHOD, mapOf("zbId" to routeZbId))
            } else {
                mainHandler.post {
                    channel.invokeMethod(PRELOAD_SORT_LIST_METHOD, mapOf("zbId" to routeZbId))
                }
            }
        }

        fun notifyAgentBound() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                channel.invokeMethod(AGENT_BOUND_METHOD, null)
            } else {
                mainHandler.post {
                    channel.invokeMethod(AGENT_BOUND_METHOD, null)
                }
            }
        }

        private fun parseOpenNativePageRequest(call: MethodCall): FlutterNativePageRequest {
            val arguments = call.arguments as? Map<*, *>
            val page = arguments?.get("page") as? String ?: ""
            // "params" wins over "arguments". Keys become strings via toString, so two keys with
            // the same string form collapse, and associate keeps the later value.
            val params = (arguments?.get("params") ?: arguments?.get("arguments")) as? Map<*, *>
            val extraParams = params?.entries
                ?.associate { (key, value) -> key.toString() to value }
                .orEmpty()
            // A blank page is only logged; the request is still forwarded to the host with page
            // "".
            if (page.isBlank()) {
                Logger2.i("FlutterBridge", "openNativePage 缺少 page 参数: ${JSONObject.wrap(call.arguments)}")
            }
            return FlutterNativePageRequest(
                page = page,
                params = extraParams
            )
        }
    }

    /* 以 engineId 为 key 管理多个引擎 */
    private val handlers = ConcurrentHashMap<String, BridgeHandler>()
    /**
     * A single main-looper Handler shared by every BridgeHandler and runOnMainThread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun attach(
        engineId: String,
        engine: FlutterEngine,
        pageSpec: FlutterPageSpec,
        bootstrapProvider: () -> FlutterBootstrapContext,
        requestContextProvider: () -> NativeRequestContext
    ) {
        // Re-attaching an id disposes the old handler first, which also drops its host, so
        // bindHost has to be called again after attach.
        handlers.remove(engineId)?.dispose()
        val handler = BridgeHandler(
            channel = MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL_NAME),
            pageSpec = pageSpec,
            bootstrapProvider = bootstrapProvider,
            requestContextProvider = requestContextProvider
        )
        handler.register()
        handlers[engineId] = handler
    }

    fun bindHost(engineId: String, host: HostActivityContract?) {
        // Passing a null host clears the binding. An unknown engine id is ignored.
        handlers[engineId]?.hostRef = host?.let(::WeakReference)
    }

    fun unbindHost(engineId: String, host: HostActivityContract? = null) {
        val handler = handlers[engineId] ?: return
        val current = handler.hostRef?.get()
        // When a host is given, the binding is cleared only if that host is the one currently
        // bound, so an unbind from a replaced host leaves the newer binding in place.
        if (host == null || current == host) {
            // 置空弱引用
            handler.hostRef = null
        }
    }

    fun detach(engineId: String) {
        // Afterwards, every registry notify method returns false for this id until it is attached
        // again.
        handlers.remove(engineId)?.dispose()
    }

    @VisibleForTesting
    fun isRegistered(engineId: String): Boolean = handlers.containsKey(engineId)

    /**
     * true means a handler existed and the call was sent or queued, not that Dart handled it.
     */
    fun navigate(engineId: String, request: FlutterNavigationRequest): Boolean {
        val handler = handlers[engineId] ?: return false
        handler.notifyNavigate(request.location())
        return true
    }

    /**
     * 通知 Flutter 层绑定完成。
     */
    fun notifyAgentBound(engineId: String): Boolean {
        val handler = handlers[engineId] ?: return false
        handler.notifyAgentBound()
        return true
    }

    /** 通知所有已注册页面绑定完成。 */
    fun notifyAllAgentBound() {
        // Each key goes through notifyAgentBound. A key removed concurrently just makes that
        // lookup return false.
        for (key in handlers.keys) {
            notifyAgentBound(key)
        }
    }

    fun notifySessionChanged(engineId: String, zbIdOverride: String = ""): Boolean {
        val handler = handlers[engineId] ?: return false
        handler.notifySessionChanged(zbIdOverride)
        return true
    }

    /**
     * 通知 Flutter 预加载 SortListHome。
     * @param routeZbId 传给 Flutter 的 `zbId`，默认空字符串。
     */
    fun preloadSortList(engineId: String, routeZbId: String = ""): Boolean {
        val handler = handlers[engineId] ?: return false
        handler.notifyPreloadSortList(routeZbId)
        return true
    }

    /**
     * On the main thread the action finishes before this returns. Elsewhere it runs later,
     * whenever the posted task is reached.
     */
    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post(MainThreadTask(action))
        }
    }
}
