/*
 * Creates and tracks Flutter engines from one FlutterEngineGroup, which init must build before any
 * other entry point is used. Activity engines get a fresh id and engine on every call and live
 * only in FlutterEngineCache until destroyActivityEngine. Fragment and prewarmed engines are keyed
 * by the page spec's fragment id and kept in the engines map, so later calls reuse them. Each new
 * engine gets its plugins installed and both bridge registries attached, and hosts are bound to or
 * unbound from those registries by engine id. prewarmLiveRoom also re-navigates the shared engine
 * when the room or logged-in user changes.
 */
package app.flutter

import android.app.Application
import com.norvovia.flutter.bridge.FlutterBridgeRegistry
import app.flutter.bridge.HostActivityContract
import app.flutter.plugin.FlutterPluginInstaller
import app.liveroom.notify.EventBus as EventBusHelper
import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterNavigationRequest
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterBootstrapContextFactory
import com.norvovia.flutter.navigation.FlutterPageSpecFactory
import app.flutter.NativeRequestContextFactory
import flutter.order.payment.FlutterOrderBridgeRegistry
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineGroup
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import com.norvovia.flutter.bridge.prepareRouteSwitch
import com.norvovia.flutter.bridge.completeRouteSwitch

/**
 * FlutterEngine 管理器
 *
 * 所有引擎实例都通过 FlutterEngineGroup 创建。
 *
 * 页面级引擎（Activity）：每个页面独立的 FlutterEngine，关闭时销毁
 * Fragment 引擎：按 id 缓存，创建后复用
 */
object FlutterEngineManager {

    private const val TAG = "FlutterEngineManager"

    /** FlutterEngineGroup：所有引擎实例的统一入口 */
    private lateinit var engineGroup: FlutterEngineGroup

    /**
     * Set once in init; engine options, bridge registration and bootstrap contexts all read it.
     */
    private lateinit var application: Application

    /**
     * Read without the lock first so repeat init calls skip synchronization, then checked again
     * inside it.
     */
    private var initialized = false

    /** 上次的 routeZbId + myselfId，用于检测变化并刷新 */
    @Volatile
    private var lastRouteKey: String? = null

    // ========== 引擎按 key 复用 ==========

    /** 引擎缓存，按页面 id 区分 */
    private val engines = ConcurrentHashMap<String, FlutterEngine>()

    fun init(app: Application) {
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            application = app
            // The loader must finish initializing before FlutterEngineGroup is built;
            // ensureInitializationComplete blocks until it has.
            val flutterLoader = FlutterInjector.instance().flutterLoader()
            flutterLoader.startInitialization(app)
            flutterLoader.ensureInitializationComplete(app, emptyArray())
            engineGroup = FlutterEngineGroup(app)
            initialized = true
            // Registered only on the first successful init, so onMessageEvent is subscribed once.
            EventBusHelper.register(this)
            Logger2.log(TAG, "FlutterEngineGroup 初始化完成")
        }
    }

    /**
     * 监听代理绑定成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        // Events with any other code are ignored.
        if (event.code == 655378) {
            // 代理绑定成功，通知所有 Flutter Engine 刷新
            Logger2.log(TAG, "绑定代理成功，通知所有 Flutter Engine 刷新")
            FlutterBridgeRegistry.notifyAgentBoundToAll()
        }
    }

    private fun ensureInitialized() {
        if (!initialized) throw IllegalStateException("$TAG 尚未初始化")
    }

    /** 为 Activity 创建独立引擎，id 为页面前缀加随机 UUID */
    fun createActivityEngine(pageSpec: FlutterPageSpec, host: HostActivityContract): String {
        // Each call yields a new engine because the id contains a random UUID and the engines map
        // is never consulted.
        ensureInitialized()
        val engineId = "${pageSpec.activityEnginePrefix()}_${UUID.randomUUID()}"
        val engine = createEngine(pageSpec)
        // Stored in FlutterEngineCache so the host can look the engine up by this id.
        FlutterEngineCache.getInstance().put(engineId, engine)
        registerBridges(engineId, engine, pageSpec)
        FlutterBridgeRegistry.bindHost(engineId, host)
        FlutterOrderBridgeRegistry.attachHost(engineId, host)
        return engineId
    }

    fun destroyActivityEngine(engineId: String) {
        // An unknown or already destroyed id returns early, so calling this twice is harmless.
        val engine = FlutterEngineCache.getInstance().get(engineId) ?: return
        FlutterEngineCache.getInstance().remove(engineId)
        FlutterBridgeRegistry.detach(engineId)
        FlutterOrderBridgeRegistry.unregister(engineId)
        // Destroyed only after it is removed from the cache and both registries, so no lookup can
        // return a dead engine.
        engine.destroy()
        Logger2.log(TAG, "销毁 Activity Engine: $engineId")
    }

    fun detachHost(engineId: String, host: HostActivityContract? = null) {
        FlutterBridgeRegistry.unbindHost(engineId, host)
        FlutterOrderBridgeRegistry.detachHost(engineId, host)
    }

    /** 获取或创建 Fragment 使用的缓存引擎，并绑定宿主 */
    fun obtainFragmentEngine(pageSpec: FlutterPageSpec, host: HostActivityContract): String {
        ensureInitialized()
        // The same page spec always maps to the same id, so repeated calls share one engine.
        val engineId = pageSpec.fragmentEngineId()
        val engine = getOrCreateEngine(engineId, pageSpec)
        FlutterBridgeRegistry.bindHost(engineId, host)
        FlutterOrderBridgeRegistry.attachHost(engineId, host)
        // Re-puts the engine in case an earlier removal dropped it from FlutterEngineCache.
        FlutterEngineCache.getInstance().put(engineId, engine)
        return engineId
    }

    fun navigate(engineId: String, request: FlutterNavigationRequest): Boolean {
        return FlutterBridgeRegistry.navigate(engineId, request)
    }

    /** 预热直播间引擎；routeZbId 或当前用户变化时重新导航 */
    fun prewarmLiveRoom(routeZbId: String = ""): String {
        ensureInitialized()
        // A missing login cookie gives an empty user id, which still forms a valid key.
        val myselfId = VzanSPUtils.getLoginCookie()?.id ?: ""
        val spec = FlutterPageSpecFactory.createPageSpec(routeZbId, myselfId, false)
        val engineId = prewarm(spec)
        // For example, room "12" and user "u7" give "12|u7"; calling again with the same pair
        // skips navigation.
        val routeKey = "$routeZbId|$myselfId"
        if (routeKey != lastRouteKey) {
            lastRouteKey = routeKey
            // The prepare, navigate and complete calls share the engine id and room id and run in
            // this order.
            FlutterBridgeRegistry.prepareRouteSwitch(engineId, routeZbId)
            FlutterBridgeRegistry.navigate(engineId, FlutterNavigationRequest(spec.route, spec.arguments))
            FlutterBridgeRegistry.completeRouteSwitch(engineId, routeZbId)
        }
        return engineId
    }

    /**
     * Unlike obtainFragmentEngine, binds no host, so the engine runs with bridges attached but no
     * Activity.
     */
    fun prewarm(pageSpec: FlutterPageSpec): String {
        ensureInitialized()
        val engineId = pageSpec.fragmentEngineId()
        getOrCreateEngine(engineId, pageSpec)
        Logger2.log(TAG, "预热 FlutterEngine 完成: $engineId")
        return engineId
    }

    private fun createEngine(spec: FlutterPageSpec): FlutterEngine {
        val options = FlutterEngineGroup.Options(application)
            .setDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            .setInitialRoute(spec.initialRoute())
        // Plugins are installed on the already running engine before it is returned to any caller.
        return engineGroup.createAndRunEngine(options).also {
            FlutterPluginInstaller.install(it)
            Logger2.log(TAG, "创建 FlutterEngine route=${spec.initialRoute()}")
        }
    }

    private fun getOrCreateEngine(engineId: String, spec: FlutterPageSpec): FlutterEngine {
        // Lock-free fast path; the synchronized re-check keeps two threads from both creating an
        // engine for one id.
        engines[engineId]?.let { return it }
        synchronized(engines) {
            var engine = engines[engineId]
            if (engine == null) {
                engine = createEngine(spec)
                engines[engineId] = engine
                FlutterEngineCache.getInstance().put(engineId, engine)
                // Runs inside the lock, so bridges are registered once per cached engine.
                registerBridges(engineId, engine, spec)
            }
            return engine
        }
    }

    private fun registerBridges(engineId: String, engine: FlutterEngine, spec: FlutterPageSpec) {
        FlutterBridgeRegistry.attach(
            engineId,
            engine,
            spec,
            { buildBootstrapContext(spec) },
            NativeRequestContextFactory::create
        )
        FlutterOrderBridgeRegistry.register(engineId, engine, application, spec)
    }

    private fun buildBootstrapContext(spec: FlutterPageSpec): FlutterBootstrapContext {
        return FlutterBootstrapContextFactory.create(application, spec)
    }
}
