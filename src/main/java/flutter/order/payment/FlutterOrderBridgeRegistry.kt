/*
 * Keeps one ChannelHandler per engine id, each bound to a MethodChannel with a fixed name on that
 * engine's binary messenger. The expected order is register, then attachHost, and later detachHost
 * or unregister. The host is held weakly, so the handler never keeps it alive. Incoming calls read
 * and write strings in a private SharedPreferences file, log order events, finish the order flow,
 * and forward performPayment to AndroidOrderPaymentHandler with the host's activity.
 */
package flutter.order.payment

import android.app.Application
import app.flutter.bridge.HostActivityContract
import app.liveroom.notify.Logger2
import com.norvovia.flutter.model.FlutterPageSpec
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 为每个 FlutterEngine 注册 Flutter/Native 下单通道。
 */
object FlutterOrderBridgeRegistry {
    private const val CHANNEL_NAME = "com.norvovia.customapp/order_sdk/v1"
    private const val PREFS_NAME = "vzan_order_sdk"
    /**
     * Keyed by engine id, holding at most one handler per engine.
     */
    private val handlers =
        ConcurrentHashMap<String, ChannelHandler>()

    /**
     * 为当前 Flutter 引擎绑定方法通道，替换同一引擎已有的处理器。
     */
    fun register(
        engineId: String,
        engine: FlutterEngine,
        application: Application,
        pageSpec: FlutterPageSpec
    ) {
        // The old handler is disposed before the new one attaches. Both use the same messenger and
        // channel name, so disposing afterwards would clear the new handler's registration.
        handlers.remove(engineId)?.dispose()
        val channel =
            MethodChannel(
                engine.dartExecutor.binaryMessenger,
                CHANNEL_NAME
            )
        val handler =
            ChannelHandler(
                channel = channel,
                application = application,
                pageSpec = pageSpec
            )
        handler.attachChannel()
        handlers[engineId] = handler
    }

    /**
     * 把当前原生宿主绑定到通道，供支付、结束下单流程等命令委托回原生容器。
     */
    fun attachHost(
        engineId: String,
        host: HostActivityContract?
    ) {
        // Does nothing if no handler is registered for engineId. Passing a null host clears the
        // current one.
        handlers[engineId]?.setHost(
            host?.let { activity ->
                WeakReference(activity)
            }
        )
    }

    fun unregister(engineId: String) {
        handlers.remove(engineId)?.dispose()
    }

    fun detachHost(
        engineId: String,
        host: HostActivityContract? = null
    ) {
        // A null host clears the current host unconditionally. Otherwise the host is cleared only
        // if it equals the attached one, so a stale host detaching late cannot drop a newer host.
        val handler = handlers[engineId] ?: return
        val currentHost = handler.exposeHost()?.get()
        if (host == null || currentHost == host) {
            handler.setHost(null)
        }
    }

    private class ChannelHandler(
        private val channel: MethodChannel,
        private val application: Application,
        private val pageSpec: FlutterPageSpec
    ) :
        MethodChannel.MethodCallHandler {
        /**
         * Cleared when its referent is collected, after which payment and finish calls see no
         * host.
         */
        private var host: WeakReference<HostActivityContract>? = null

        fun attachChannel() {
            channel.setMethodCallHandler(this)
        }

        fun setHost(targetHost: WeakReference<HostActivityContract>?) {
            host = targetHost
        }

        fun exposeHost(): WeakReference<HostActivityContract>? {
            return host
        }

        fun dispose() {
            // Detaches from the channel and forgets the host, so a replaced or unregistered
            // handler answers nothing.
            channel.setMethodCallHandler(null)
            host = null
        }

        override fun onMethodCall(
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            when (call.method) {
                "readOrderStorage" -> {
                    // The key is the arguments' string form, and null arguments read as an empty
                    // key.
                    result.success(readStorageValue(call.arguments?.toString()))
                }

                "writeOrderStorage" -> {
                    // Expects a map with key and value entries. Anything else is silently ignored,
                    // but the call still succeeds.
                    writeStorageValue(call.arguments as? Map<*, *>)
                    result.success(null)
                }

                "getOrderLocation" -> {
                    // Always answers null; no location is provided.
                    result.success(null)
                }

                "orderSdkReady" -> {
                    result.success(null)
                }

                "orderEvent" -> {
                    Logger2.log(
                        "FlutterOrderBridge",
                        "orderEvent=${call.arguments}"
                    )
                    result.success(null)
                }

                "orderFlowCompleted" -> {
                    Logger2.log(
                        "FlutterOrderBridge",
                        "orderFlowCompleted=${call.arguments}"
                    )
                    // The reply is sent before the host is asked to finish. Only the "/order-flow"
                    // route finishes; other pages just log.
                    result.success(null)
                    if (pageSpec.route == "/order-flow") {
                        host?.get()?.finishOrderFlow()
                    }
                }

                "performPayment" -> performPayment(call, result)

                "getPaymentContext" -> result.success(
                    AndroidOrderPaymentHandler.getPaymentContext()
                )

                else -> result.notImplemented()
            }
        }

        private fun performPayment(
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            // Fails if the host is missing, the weak reference has been cleared, or the arguments
            // are not a map. This failure map has no payload key, unlike the handler's results.
            val activity = host?.get()?.hostActivity()
            val payload = call.arguments as? Map<*, *>
            if (activity == null || payload == null) {
                result.success(
                    mapOf(
                        "status" to "failed",
                        "code" to "invalid_payment_command",
                        "message" to "当前 Flutter 页面未绑定可用的原生宿主"
                    )
                )
                return
            }

            // Payment failures come back as ordinary success replies carrying status "failed",
            // never as channel errors.
            result.success(
                AndroidOrderPaymentHandler.handlePaymentCommand(
                    activity = activity,
                    command = payload
                )
            )
        }

        private fun readStorageValue(rawKey: String?): String {
            // A blank or null key returns "" without opening preferences. A key that was never
            // stored also reads as "".
            val key = rawKey.orEmpty()
            if (key.isBlank()) {
                return ""
            }
            return application.getSharedPreferences(
                PREFS_NAME,
                Application.MODE_PRIVATE
            ).getString(key, "").orEmpty()
        }

        private fun writeStorageValue(payload: Map<*, *>?) {
            // A null payload or blank key writes nothing. A missing value is stored as "", and
            // apply commits asynchronously.
            val key = payload?.get("key")?.toString().orEmpty()
            if (key.isBlank()) {
                return
            }
            val value = payload?.get("value")?.toString().orEmpty()
            application.getSharedPreferences(
                PREFS_NAME,
                Application.MODE_PRIVATE
            ).edit()
                .putString(key, value)
                .apply()
        }
    }
}
