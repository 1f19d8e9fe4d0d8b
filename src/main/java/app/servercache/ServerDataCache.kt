/*
 * Serves cached JSON for WebView sub-resource GET requests and for CORS preflight OPTIONS
 * requests, and refreshes that cache in the background. getCachedResponse checks whether a request
 * qualifies and derives a SHA-256 file name from the URL with zbid and uid appended. It reads the
 * stored file through readCachedResponse and passes the refresh step, scheduleRefresh, to
 * runWithFallback. scheduleRefresh claims a per-key ticket and runs downloadToCache on a
 * single-thread IO scope; that method writes to a temp file and commits only a success JSON body.
 * Stale work is dropped by comparing four shared guards again before the network call and the
 * commit: the enabled flag with its version counter, the idle generation from expiry, the storage
 * generation, and the pending tickets.
 */
package app.servercache

import android.webkit.CookieManager
import app.liveroom.notify.VzanSPUtils as AccountSession
import app.coroutines.JobFactory
import kotlinx.coroutines.CoroutineName
import app.liveroom.notify.LiveRoomNotificationUtils
import com.google.gson.JsonParser
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.Reader
import java.io.StringReader
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * H5 接口请求缓存核心管理类
 * 
 * 设计模式：
 * 1. 单例模式 (Singleton): object 关键字实现，ServerDataCache 全局唯一实例
 * 
 * 核心功能：
 * 1. 缓存命中优先返回：可缓存的GET请求命中缓存时直接返回缓存数据
 * 2. preflight命中：可缓存的OPTIONS预检请求命中缓存时返回 204
 * 3. 后台刷新：异步拉取最新数据更新缓存
 * 4. 版本控制：通过版本号使旧任务失效，避免缓存脏数据
 * 5. 异步清理：支持异步清理接口缓存
 * 
 * 线程安全：使用存储代际、原子版本、待处理票据和空闲代际共同避免旧任务误操作。
 */
object ServerDataCache {
    // 日志标签前缀
    const val TAG = "ServerDataCacheUtils===>"

    /**
     * 调试日志方法（当前不输出）
     * 
     * @param message 日志内容
     */
    fun logDebug(message: String) {
    }

    /**
     * 错误日志方法（当前不输出）
     * 
     * @param message 日志内容
     * @param error 异常对象
     */
    fun logError(message: String, error: Throwable) {
    }

    // 单线程后台协程作用域（磁盘写入串行化，互斥IO，非主线程）
    private val scope = CoroutineScope(
        JobFactory.newJob(null) + Dispatchers.IO.limitedParallelism(1) + CoroutineName("h5-api-cache")
    )

    /**
     * 缓存开关
     *
     * @Volatile 关键字确保在多线程环境下，变量的修改对所有线程立即可见
     *
     * @return 缓存是否开启，true 表示开启，false 表示关闭
     */
    @Volatile
    var enabled: Boolean = true
        /**
         * The setter is private so that only setEnabled can change the flag, and setEnabled also
         * bumps version. Writing the field any other way would skip the bump, and refresh jobs
         * started under the old setting would still pass their version check.
         */
        private set

    /**
     * 版本号（AtomicLong原子类）
     * 作用：使旧任务失效，避免缓存脏数据
     * 原理：每次切换缓存开关时增加版本号，后台任务执行时检查版本号是否匹配
     */
    private val version = AtomicLong()

    /**
     * 待处理缓存票据
     * 作用：防止同一缓存键重复调度后台刷新
     */
    private val pending = TicketRegistry()

    /**
     * 空闲代际检查与异步清理
     */
    private val expiry: ServerDataCacheMaintenance = ServerDataCacheMaintenance(
        CoroutineScope(JobFactory.newJob(null) + Dispatchers.IO + CoroutineName("h5-api-cache-clear"))
    ) { logError("异步清理接口缓存失败", it) }

    /**
     * 缓存入队失败通知
     *
     * @param it 异常对象
     */
    private fun logQueueFailure(it: Exception) {
        // Passed as the error callback to runWithFallback, so failures while reading the cache or
        // queuing the refresh are logged instead of thrown.
        logError("接口缓存读取或入队失败", it)
    }

    /**
     * 释放待处理的缓存票据
     *
     * @param key 请求键
     * @param ticket 票据对象
     * @param cause 释放原因
     */
    private fun releasePending(key: String, ticket: Any, cause: Throwable?) {
        // Called from the refresh job's completion handler. That handler also runs when the job is
        // cancelled before its body starts, so the ticket is freed on that path too.
        pending.release(key, ticket)
    }

    /**
     * 读取并构建缓存命中响应
     *
     * @param storage 缓存存储实例
     * @param key 缓存键
     * @param stamp 空闲代际标识
     * @param preflight 是否为预检请求
     * @param request 资源请求
     * @return 构建的资源响应，如果读取失败或已过期则返回null
     */
    internal fun readCachedResponse(
        storage: SyteTiaStorage,
        key: String,
        stamp: Long,
        preflight: Boolean,
        request: H5ResourceRequest
    ): H5ResourceResponse? {
        // 打开缓存文件
        val opened = storage.openFile("data/$key") ?: return null
        // Declared outside the try so the generic catch can fall through to the final return with
        // the value still null.
        var response: H5ResourceResponse? = null
        try {
            // 检查空闲代际标识，如果已变更则关闭文件并返回null
            if (!expiry.isIdleAt(stamp)) {
                // If expiry no longer reports idle at the stamp taken by the caller, the opened
                // file is not served and the request is treated as a miss.
                opened.input.close()
                return null
            }
            // 预检请求：返回预检响应
            if (preflight) {
                // A preflight hit needs only the file to exist. Its response has an empty body, so
                // the data stream is closed at once.
                opened.input.close()
                logDebug("[ServerData预检命中] cache=$key")
                response = buildPreflightResponse(request.requestHeaders)
                return response
            }
            // GET请求：返回缓存命中响应
            response = buildHitResponse(opened.input, opened.length, request.requestHeaders)
            // The open stream passes to the response and is not closed here. Whoever consumes the
            // response owns it from now on.
            return response
        } catch (error: CancellationException) {
            // Cancellation closes the stream and is then rethrown so coroutine cancellation still
            // propagates. Any other exception is logged and yields null.
            try {
                opened.input.close()
            } catch (_: Throwable) {
            }
            throw error
        } catch (error: Exception) {
            try {
                opened.input.close()
            } catch (_: Throwable) {
            }
            logError("缓存响应构造失败", error)
        }
        // Reached only after a non-cancellation exception. Both successful branches return early,
        // so this always returns null.
        return response
    }

    /**
     * 构建缓存键
     *
     * 缓存键由URL和版本参数（zbid和uid）组成
     * 物理存储键通过 fileNameFor(key) 派生为文件名
     *
     * @param url 请求URL
     * @return 缓存键
     */
    fun buildCacheKey(url: String): String? = fileNameFor(
        appendVersionParams(url, LiveRoomNotificationUtils.loadFirstZbid(), AccountSession.getId())
    )

    /**
     * 生成文件名
     *
     * 使用Throwable捕获所有可能的异常，确保方法不会抛出异常
     *
     * @param url 请求URL
     * @return 生成的文件名，如果生成失败则返回null
     */
    fun fileNameFor(url: String): String? = try {
        "${url.sha256Hex()}.data"
    } catch (_: Throwable) {
        // Any failure while hashing gives null, which buildCacheKey and getCachedResponse treat as
        // "do not cache this request".
        null
    }

    /**
     * 查找请求头（忽略大小写）
     * 
     * 在请求头映射中查找指定名称的头部
     * 
     * @param headers 请求头映射
     * @param name 要查找的头部名称
     * @return 头部值，如果未找到则返回null
     */
    fun findHeaderIgnoreCase(headers: Map<String, String>, name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

    /**
     * 解析成功的JSON响应
     * 
     * 检查JSON响应中的isok或code字段，判断是否表示成功
     * 
     * @param reader JSON字符流
     * @return 是否为成功响应，解析失败时返回false
     */
    fun parseSuccessJson(reader: Reader): Boolean {
        // runCatching plus getOrDefault(false) turns malformed JSON or reader errors into false.
        // The bare return at the next check leaves parseSuccessJson directly with false.
        return runCatching {
            // 1. 解析JSON
            val rootElement = JsonParser.parseReader(reader)
            if (!rootElement.isJsonObject) return false
            val root = rootElement.asJsonObject
            // 2. 判断isok字段是否存在
            val isok = root.get("isok")?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
            // A boolean isok of true wins no matter what code says. A false or non-boolean isok
            // falls through to the code check, so {"isok":false,"code":0} still counts as success.
            if (isok != null && isok.isBoolean && isok.asBoolean) return@runCatching true
            // 3. 判断code字段是否存在
            val code = root.get("code")?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
                ?: return@runCatching false
            when {
                // A string code must be exactly "0", so "00" or " 0" fails.
                code.isString -> code.asString == "0"
                // compareTo is used rather than equals so that scale is ignored. For example, 0.00
                // compared with ZERO gives 0 and counts as success, while equals would report a
                // mismatch.
                code.isNumber -> code.asBigDecimal.compareTo(BigDecimal.ZERO) == 0
                else -> false
            }
        }.getOrDefault(false)
    }

    /**
     * 判断响应体是否表示成功
     * 
     * @param body 响应体字符串
     * @return 是否为成功响应
     */
    fun isSuccessBody(body: String): Boolean = StringReader(body).use { parseSuccessJson(it) }

    /**
     * 是否为可缓存的GET请求
     * 
     * @param method 请求方法
     * @param scheme URL协议
     * @param isMainFrame 是否为主框架
     * @return 是否可缓存
     */
    fun isCacheableGet(method: String, scheme: String?, isMainFrame: Boolean): Boolean =
        !isMainFrame && method.equals("GET", ignoreCase = true) && scheme?.isHttpScheme() == true

    /**
     * 是否为可缓存的预检请求
     * 
     * @param method 请求方法
     * @param scheme URL协议
     * @param isMainFrame 是否为主框架
     * @param accessControlRequestMethod 预检请求的访问控制请求方法
     * @param allowPreflight 是否允许预检请求缓存
     * @return 是否可缓存
     */
    fun isCacheablePreflight(
        method: String,
        scheme: String?,
        isMainFrame: Boolean,
        accessControlRequestMethod: String?,
        allowPreflight: Boolean
    ): Boolean =
        allowPreflight &&
            !isMainFrame &&
            scheme?.isHttpScheme() == true &&
            method.equals("OPTIONS", ignoreCase = true) &&
            accessControlRequestMethod.equals("GET", ignoreCase = true)

    /**
     * 设置缓存开关
     * 
     * @param value 是否开启缓存
     */
    fun setEnabled(value: Boolean) {
        // 如果开关已经是目标值，直接返回
        if (enabled == value) return
        // 更新开关状态
        enabled = value
        // 增加版本号，使旧请求失效
        version.incrementAndGet()
    }

    /**
     * 获取缓存响应
     *
     * 这是缓存系统的核心方法，负责处理缓存请求的完整流程：
     * 1. 检查缓存开关和请求类型
     * 2. 构建缓存键
     * 3. 读取缓存数据
     * 4. 处理预检请求
     * 5. 调度GET请求的后台刷新
     * 6. 返回缓存响应
     *
     * @param request H5资源请求
     * @param storageProvider 缓存存储提供者
     * @param isCacheEnabled 缓存是否开启
     * @param allowPreflight 是否允许预检请求缓存
     * @param allowGet 是否允许GET请求缓存
     * @return 缓存响应，如果请求不应缓存或缓存未命中则返回null
     */
    internal fun getCachedResponse(
        request: H5ResourceRequest,
        storageProvider: () -> SyteTiaStorage,
        isCacheEnabled: () -> Boolean,
        allowPreflight: Boolean,
        allowGet: Boolean
    ): H5ResourceResponse? {
        // Any Throwable, cancellation included, is logged and turned into null, so a failure here
        // makes the request go to the network instead of breaking the page.
        try {
            // 1. 检查缓存开关是否开启
            if (!allowPreflight && !allowGet) return null
            // Both switches must be on: this object's enabled flag and the caller's
            // isCacheEnabled.
            if (!enabled || !isCacheEnabled()) return null
            // 2. 检查当前是否处于空闲状态
            val currentIdleGeneration = expiry.getIdleGeneration() ?: return null
            // 3. 检查请求类型：是否为可缓存的GET请求或预检请求
            val getRequest = isCacheableGet(request.method, request.uri.scheme, request.isForMainFrame)
            // A preflight is considered only when the request is not already a cacheable GET.
            val cachePreflight = !getRequest && isCacheablePreflight(
                request.method,
                request.uri.scheme,
                request.isForMainFrame,
                findHeaderIgnoreCase(request.requestHeaders, "Access-Control-Request-Method"),
                allowPreflight
            )
            // 4. 如果既不是可缓存的GET请求也不是可缓存的预检请求，则返回null
            if (!getRequest && !cachePreflight) return null
            // 5. 构建缓存键
            val url = request.uri.toString()
            // The key includes the current zbid and uid, so another account or room maps to a
            // different file for the same URL.
            val key = buildCacheKey(url) ?: return null
            val storage = storageProvider()
            // 6. 是否允许直接返回GET请求的缓存命中
            val allowHitServe = allowGet && getRequest
            // Reading and refreshing are wrapped as lambdas so that runWithFallback, using
            // allowPreflight and allowHitServe, decides whether and when to invoke them.
            val hitLoader = {
                readCachedResponse(storage, key, currentIdleGeneration, cachePreflight, request)
            }
            // The refresh captures the same idle generation as the read, so a refresh scheduled
            // just before a cleanup begins is discarded.
            val networkFetcher = {
                scheduleRefresh(request, url, key, storage, isCacheEnabled, currentIdleGeneration)
            }
            // 7. 读取缓存并调度后台刷新
            val cache = runWithFallback(
                allowPreflight, allowHitServe, hitLoader, networkFetcher
            ) { logQueueFailure(it) }
            // 8. 空闲代际已变更时关闭响应流
            if (!expiry.isIdleAt(currentIdleGeneration)) {
                // The idle generation is checked again after the read. If a cleanup started
                // meanwhile, the stream is closed and the request becomes a miss.
                try {
                    cache?.data?.close()
                } catch (_: Throwable) {
                }
                return null
            }
            // 9. 打印日志
            if (!cachePreflight) logDebug("[ServerData${if (cache == null) "未命中" else "命中"}] cache=$key")
            // 10. 返回缓存响应
            return cache
        } catch (throwable: Throwable) {
            // Failures are only logged; returning null lets the WebView load the request normally.
            logError("接口缓存拦截失败", throwable)
            return null
        }
    }

    /**
     * 调度后台刷新
     *
     * 在缓存命中后，异步更新缓存内容
     * 使用版本号防止旧数据覆盖新数据
     *
     * @param request     H5资源请求
     * @param url         请求URL
     * @param cacheKey    缓存键
     * @param storage     缓存存储实例
     * @param isCacheEnabled 缓存是否开启
     * @param stamp       空闲代际标识
     */
    internal fun scheduleRefresh(
        request: H5ResourceRequest,
        url: String,
        cacheKey: String,
        storage: SyteTiaStorage,
        isCacheEnabled: () -> Boolean,
        stamp: Long
    ) {
        // 1. 检查缓存是否开启且空闲状态未变更
        if (!enabled || !isCacheEnabled() || !expiry.isIdleAt(stamp)) return
        // 2. 构建待处理请求键：空闲代际+缓存键组成唯一标识
        val pendingKey = "${stamp}:$cacheKey"
        // 3. 尝试获取待处理票据，如果已有相同请求在处理中则直接返回
        val ticket = pending.acquire(pendingKey) ?: return
        // From here on, every exit path must release the ticket, otherwise no further refresh
        // could ever be scheduled for this key.
        try {
            // 4. 复制请求头
            val headers = request.requestHeaders.toMap()
            // 5. 获取缓存存储的代际ID（用于检测存储是否被更换）
            val generation = storage.generation
            // 6. 获取当前版本号（用于检测缓存开关是否变更）
            val versionAtStart = version.get()
            // 7. 启动协程执行下载
            val job = scope.launch {
                // The ticket is released in this finally and again by invokeOnCompletion. The
                // second release covers a job that is cancelled before its body runs.
                try {
                    // Re-evaluated at each checkpoint inside downloadToCache. Rebuilding the key
                    // means a change of zbid or uid between scheduling and running yields a
                    // different key, and the download is dropped.
                    val stillValid = {
                        enabled && isCacheEnabled() && expiry.isIdleAt(stamp)
                            && version.get() == versionAtStart
                            && buildCacheKey(url) == cacheKey
                    }
                    // The storage generation is compared against its value at scheduling time, so
                    // a storage swapped or cleared in between is left untouched.
                    if (stillValid() && generation == storage.generation) {
                        // 执行下载到缓存
                        downloadToCache(
                            url, headers, cacheKey, storage, generation, stillValid
                        )
                    }
                } catch (error: CancellationException) {
                    // Rethrown so that scope cancellation is not logged as a failure.
                    throw error
                } catch (error: Exception) {
                    // A failed refresh only logs; the previously cached file stays in place.
                    logError("异步接口缓存失败", error)
                } finally {
                    // This runs after downloadToCache returns, so a second refresh for the same
                    // key cannot start while this one is still writing.
                    pending.release(pendingKey, ticket)
                }
            }
            // 8. 注册完成回调，释放票据
            job.invokeOnCompletion { cause -> releasePending(pendingKey, ticket, cause) }
        } catch (error: CancellationException) {
            // 如果协程被取消，释放票据并重新抛出异常
            pending.release(pendingKey, ticket)
            // Reached if launch itself throws cancellation. The ticket is freed before rethrowing.
            throw error
        } catch (error: Exception) {
            // 其他异常：释放票据并记录错误日志
            pending.release(pendingKey, ticket)
            // Queuing failures are swallowed after releasing the ticket, so the cached hit already
            // returned is unaffected.
            logError("接口缓存无法入队", error)
        }
    }

    /**
     * 追加版本参数到URL
     * 
     * 在URL末尾添加版本参数，用于标识缓存版本
     * 
     * @param requestUrl 原始URL
     * @param zbid cacheZBID 参数值
     * @param uid cacheUID 参数值
     * @return 添加版本参数后的URL
     */
    fun appendVersionParams(requestUrl: String, zbid: String?, uid: String?): String {
        // 1. 分离URL的锚点部分
        val anchorIndex = requestUrl.indexOf('#')
        // The fragment is split off so the parameters go before '#'. For example, "a/b?x=1#top"
        // with zbid "7" and uid null becomes "a/b?x=1&cacheZBID=7&cacheUID=#top".
        val base = if (anchorIndex >= 0) requestUrl.substring(0, anchorIndex) else requestUrl
        val fragment = if (anchorIndex >= 0) requestUrl.substring(anchorIndex) else ""
        // 2. 确定连接符
        val separator = if (base.endsWith('?') || base.endsWith('&')) "" else if (base.contains('?')) "&" else "?"
        // 3. 追加版本参数
        return base +
            separator +
            "cacheZBID=${encodeUrlComponent(zbid)}&cacheUID=${encodeUrlComponent(uid)}" +
            fragment
    }

    /**
     * URL组件编码
     * 
     * 对URL参数进行UTF-8编码
     * 
     * @param value 要编码的值
     * @return 编码后的值
     */
    fun encodeUrlComponent(value: String?): String =
        URLEncoder.encode(value ?: "", "UTF-8").replace("+", "%20")

    /**
     * 异步清理缓存
     * 
     * 清理接口缓存数据
     * 
     * @param storageProvider 缓存存储提供者
     * @return 异步任务
     */
    internal fun cleanupDeferred(storageProvider: () -> SyteTiaStorage): Deferred<Boolean> =
        expiry.clearAsync { cleanupExpired(storageProvider) }

    /**
     * 清理缓存
     * 
     * 调用存储层的清理方法
     * 
     * @param storageProvider 缓存存储提供者
     * @return 是否清理成功
     */
    private fun cleanupExpired(storageProvider: () -> SyteTiaStorage): Boolean {
        // The storage is resolved only when the clear actually runs, and its result becomes the
        // Deferred's value through expiry.clearAsync.
        val result = storageProvider().clearData()
        logDebug("[ServerData清理] success=$result")
        return result
    }

    /**
     * 构建CORS响应头
     * 
     * 为跨域请求构建适当的CORS头
     * 
     * @param headers 原始请求头
     * @return CORS响应头映射
     */
    fun corsHeaders(headers: Map<String, String>): MutableMap<String, String> {
        // 1. 从请求头中获取Origin
        val origin = findHeaderIgnoreCase(headers, "Origin")
            ?.takeIf { it.isNotBlank() }
        // 2. 构建基础CORS头
        val response = linkedMapOf(
            "Access-Control-Allow-Origin" to (origin ?: "*"),
            "Cache-Control" to "no-store"
        )
        // 3. 如果有Origin，添加允许凭证头
        if (origin != null) {
            // Credentials are allowed only when a concrete Origin is echoed back, because the CORS
            // standard rejects credentials with a wildcard origin.
            response["Access-Control-Allow-Credentials"] = "true"
            // Vary: Origin marks that the response differs per requesting origin.
            // buildPreflightResponse overwrites this value with a longer list.
            response["Vary"] = "Origin"
        }
        // The map is mutable and insertion-ordered so that the hit and preflight builders can add
        // or replace headers on it.
        return response
    }

    /**
     * 构建缓存命中响应
     * 
     * 构建包含缓存数据的响应
     * 
     * @param input 缓存数据输入流
     * @param length 数据长度
     * @param requestHeaders 请求头
     * @return 资源响应
     */
    internal fun buildHitResponse(
        input: InputStream,
        length: Long,
        requestHeaders: Map<String, String>
    ): H5ResourceResponse {
        // Content-Length comes from the length reported by storage.openFile, not from counting the
        // stream.
        val headers = corsHeaders(requestHeaders)
        headers["Content-Type"] = "application/json; charset=UTF-8"
        headers["Content-Length"] = length.toString()
        // X-H5-Cache is exposed through CORS so page scripts can read it and tell a cached reply
        // from a live one.
        headers["X-H5-Cache"] = "HIT"
        headers["Access-Control-Expose-Headers"] = "X-H5-Cache"
        // The response is always 200 with a JSON content type. The upstream status and headers are
        // never stored, because only 2xx success bodies are committed.
        return H5ResourceResponse("application/json", "UTF-8", 200, "OK", headers, input)
    }

    /**
     * 构建预检响应
     * 
     * 构建CORS预检请求的响应
     * 
     * @param requestHeaders 请求头
     * @return 资源响应
     */
    internal fun buildPreflightResponse(requestHeaders: Map<String, String>): H5ResourceResponse {
        // A preflight reply is 204 with an empty body, built from the request headers alone
        // without reading any cached data.
        val headers = corsHeaders(requestHeaders)
        headers["Content-Length"] = "0"
        headers["Access-Control-Allow-Methods"] = "GET, OPTIONS"
        // Under the CORS standard, Max-Age lets the browser reuse this preflight result for 600
        // seconds.
        headers["Access-Control-Max-Age"] = "600"
        headers["X-H5-Cache"] = "PREFLIGHT"
        // This replaces the Vary value set by corsHeaders, because the preflight result also
        // depends on the requested method and headers.
        headers["Vary"] = "Origin, Access-Control-Request-Method, " +
            "Access-Control-Request-Headers"
        // Whatever headers the page asked for are echoed back as allowed, so the real GET is not
        // blocked by the preflight.
        findHeaderIgnoreCase(requestHeaders, "Access-Control-Request-Headers")?.let {
            headers["Access-Control-Allow-Headers"] = it
        }
        // A fresh empty stream is created for each call, so every response can be consumed and
        // closed on its own.
        return H5ResourceResponse(
            "text/plain", "UTF-8", 204, "No Content", headers, ByteArrayInputStream(ByteArray(0))
        )
    }

    /**
     * 检查版本是否有效
     *
     * @param isCurrent 检查当前版本是否有效的函数
     * @param storage 缓存存储实例
     * @param generation 缓存代际ID
     * @return 版本是否有效
     */
    private fun isCurrentVersion(
        isCurrent: () -> Boolean,
        storage: SyteTiaStorage,
        generation: Long
    ): Boolean =
        isCurrent() && storage.generation == generation

    /**
     * 下载内容到缓存
     *
     * @param url        请求URL
     * @param headers    需要透传的请求头
     * @param cacheKey   存储文件名
     * @param storage    缓存存储器
     * @param generation 缓存代际ID
     * @param isCurrent 检查当前版本是否有效的函数
     * @param allowRetry 是否允许空间不足时重试（默认true）
     */
    internal fun downloadToCache(
        url: String,
        headers: Map<String, String>,
        cacheKey: String,
        storage: SyteTiaStorage,
        generation: Long,
        isCurrent: () -> Boolean,
        allowRetry: Boolean = true
    ) {
        // The first error is recorded in failure so that the code after finally can decide whether
        // to retry after a disk-full error.
        var connection: HttpURLConnection? = null
        var temp: File? = null
        var failure: Throwable? = null
        try {
            // The temp file is created before connecting and deleted in finally whatever the
            // outcome, success included.
            temp = storage.createTempFile(cacheKey).getOrThrow()
            // A URL that does not open an HttpURLConnection ends the refresh quietly.
            connection = URL(url).openConnection() as? HttpURLConnection ?: return
            // Redirects are followed, and useCaches is false so the refresh always reaches the
            // server.
            connection.requestMethod = "GET"
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.instanceFollowRedirects = true
            connection.useCaches = false
            // Blank values and hop-specific headers are not forwarded. Accept-Encoding is set to
            // identity below, so the body normally arrives uncompressed.
            headers.forEach { (key, value) ->
                if (value.isNotBlank() &&
                    !key.equals("Accept-Encoding", true) &&
                    !key.equals("Host", true) &&
                    !key.equals("Connection", true) &&
                    !key.equals("Content-Length", true)
                ) {
                    // setRequestProperty can throw on names or values it rejects. Such a header is
                    // skipped and the others are kept.
                    try {
                        connection.setRequestProperty(key, value)
                    } catch (_: Throwable) {
                    }
                }
            }
            connection.setRequestProperty("Accept-Encoding", "identity")
            // This marker header is sent on every refresh request.
            connection.setRequestProperty("X-H5-Cache-Refresh", "1")
            // Cookies from the WebView cookie store are added only when the intercepted request
            // carried no Cookie header of its own.
            if (findHeaderIgnoreCase(headers, "Cookie") == null) {
                CookieManager.getInstance().getCookie(url)
                    ?.takeIf { it.isNotBlank() }
                    ?.let { connection.setRequestProperty("Cookie", it) }
            }
            // Checked before responseCode, because reading responseCode is what actually sends the
            // request. A stale job therefore makes no network call.
            if (!isCurrentVersion(isCurrent, storage, generation)) return
            val code = connection.responseCode
            // A non-2xx status leaves the old cached file as it is.
            if (code !in 200..299) return
            val source = connection.inputStream
            source.use {
                // 3. 处理gzip解压，未知编码直接放弃
                val input = when (connection.contentEncoding?.lowercase(Locale.US)) {
                    // gzip is decoded even though identity was requested. Any other encoding
                    // returns without writing, since the bytes could not be parsed.
                    null, "", "identity" -> source
                    "gzip", "x-gzip" -> GZIPInputStream(source)
                    else -> return
                }
                input.use { stream ->
                    temp!!.outputStream().use { out ->
                        val buffered = BufferedOutputStream(out, 8192)
                        stream.copyTo(buffered)
                        buffered.flush()
                        // fd.sync forces the bytes to disk before the file is handed to commit.
                        out.fd.sync()
                    }
                }
            }
            // The body is parsed again from the temp file so that only a success response ever
            // replaces cached data.
            val body = FileInputStream(temp!!).bufferedReader(Charsets.UTF_8).use {
                parseSuccessJson(it)
            }
            // An error payload or a stale job never reaches commit, so the last good data stays in
            // place.
            if (!body || !isCurrent()) return
            // commit receives both the generation and isCurrent so it can recheck them at the
            // moment it writes.
            val committed = storage.commit(temp!!, "data/$cacheKey", generation, isCurrent)
            // 写入失败的异常交给下方的空间不足重试处理
            failure = committed.exceptionOrNull()
            if (committed.getOrDefault(false)) {
                logDebug(
                    "[ServerData写入] cache=$cacheKey bytes=${
                        storage.resolve("data/$cacheKey").length()
                        }"
                )
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Non-cancellation errors are kept for the handling after finally instead of being
            // thrown.
            failure = error
        } finally {
            // The connection is disconnected in finally on every path, including the early
            // returns.
            try {
                connection?.disconnect()
            } catch (_: Throwable) {
            }
            try {
                temp?.delete()
            } catch (_: Throwable) {
            }
        }
        // When there is no failure, the refresh is complete.
        val error = failure ?: return
        // Only a disk-full error from a job that is still current triggers clearing. The retry
        // passes allowRetry=false, which limits recursion to one extra attempt.
        if (allowRetry && error.isNoSpaceError() && isCurrentVersion(isCurrent, storage, generation)) {
            val cleared = storage.clearSandboxWithReason(
                "接口缓存磁盘空间不足"
            ) { isCurrentVersion(isCurrent, storage, generation) }
            if (cleared) {
                // storage.generation is read afresh here because clearing the sandbox may have
                // changed it since the job started.
                downloadToCache(
                    url, headers, cacheKey, storage, storage.generation, isCurrent, false
                )
            }
        } else {
            // Any other error, or a second disk-full error, is only logged and the existing cached
            // file is kept.
            logError("接口缓存刷新失败，保留旧数据", error)
        }
    }
}
