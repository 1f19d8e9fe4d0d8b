/*
 * Shared entry point that lazily builds a single SyteTiaStorage under the external cache
 * directory, or the internal one, and holds a local on/off flag. intercept sends each request to
 * StaticResourceCache or ServerDataCache. It hands them lambdas rather than values, so storage and
 * the flag are looked up at the moment of use.
 */
package app.servercache

import android.content.Context
import android.system.Os
import appcontext.AppContextHolder
import java.io.File

/**
 * H5 缓存统一入口，负责开关、请求拦截判定和缓存存储实例的获取。
 */
internal object SyteTiaUtils {

    private const val cacheDirName = "sytetia"

    @Volatile
    private var storage: SyteTiaStorage? = null
    private val lock = Any()
    private val storageProvider = { getStorage(AppContextHolder.getContext()) }
    private val enabledCheck = { isEnabled() }
    @Volatile
    private var enabled : Boolean = true

    fun log(msg: String, e: Throwable? = null) {}
    /**
     * Double-checked locking on the volatile field; the context of the first call picks the
     * directory and later contexts are ignored.
     */
    fun getStorage(context: Context): SyteTiaStorage {
        return storage
            ?: synchronized(lock) {
                storage
                    ?: SyteTiaStorage(
                        File(context.externalCacheDir ?: context.cacheDir, cacheDirName),
                        rename = { from, to -> Os.rename(from.absolutePath, to.absolutePath) }
                    ).also {
                        storage = it
                    }
            }
    }

    /**
     * Any exception while clearing is logged and reported as false.
     */
    fun clearCache(context: Context) = runCatching {
        getStorage(context.applicationContext).clearSandboxWithReason("主动清理")
    }.getOrElse { e ->
        log("清理h5cache失败", e)
        false
    }
    fun enabledFlow() = ServerDataCache.cleanupDeferred(storageProvider)
    /**
     * Reads ServerDataCache's own flag, which is separate from the local enabled flag.
     */
    fun isAvailable() = ServerDataCache.enabled
    fun isEnabled() = enabled
    fun updateRemote(value : Boolean) = ServerDataCache.setEnabled(value)
    fun setEnabled(value: Boolean) { this.enabled = value }
    /**
     * Order matters: a disabled cache or null request gives null, static resources are served
     * whatever the flags, and ServerDataCache is asked only when one flag is set, with onlyCache
     * allowing preflight and onlyDownload allowing GET. Any exception is logged and turned into
     * null.
     */
    fun intercept(request: H5ResourceRequest?, onlyCache : Boolean = false,onlyDownload : Boolean = false): H5ResourceResponse? = runCatching {
        when {
            !this.enabled || request == null -> null
            StaticResourceCache.canHandle(request) -> StaticResourceCache.getResponse(AppContextHolder.getContext(), request, storageProvider, enabledCheck)
            onlyCache || onlyDownload -> ServerDataCache.getCachedResponse(request = request, storageProvider = storageProvider, isCacheEnabled = enabledCheck, allowPreflight = onlyCache, allowGet = onlyDownload)
            else -> null
        }
    }.getOrElse { e ->
        log("H5缓存拦截失败", e)
        null
    }

}
