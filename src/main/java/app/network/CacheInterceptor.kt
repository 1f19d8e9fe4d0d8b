/*
 * Decides what Coil writes to and reads from its network cache. On write, a 304 with a cached
 * entry becomes the network response with headers merged from both and no body. 2xx responses and
 * statuses in the fixed set are kept as they are, and anything else disables writing. On read, the
 * cached response is returned unchanged without any check of its age.
 */
package app.network

import coil3.network.CacheStrategy
import coil3.network.NetworkRequest
import coil3.network.NetworkResponse
import coil3.request.Options

/**
 * 缓存策略实现：304 时合并缓存与网络响应的响应头；
 * 2xx 及固定的若干状态码原样返回网络响应；读取时直接使用缓存的响应。
 */
class CacheInterceptor : CacheStrategy {

        companion object {
                /**
                 * These statuses are written to cache besides 2xx: a 404 is stored, while a 500
                 * gets DISABLED.
                 */
                private val DEFAULT_RETRY_STATUS_CODES = setOf(300, 301, 404, 405, 410, 414, 501)
        }

        override suspend fun write(
                cachedResponse: NetworkResponse?,
                request: NetworkRequest,
                networkResponse: NetworkResponse,
                chain: Options
        ): CacheStrategy.WriteResult {
                // A 304 without a cached entry falls through to DISABLED, since 304 is neither 2xx
                // nor in the set.
                return if (networkResponse.code == 304 && cachedResponse != null) {
                        // 304 时合并缓存的响应头
                        val mergedHeaders =
                                CacheHeaders.merge(cachedResponse.headers, networkResponse.headers)
                        val updatedResponse =
                                networkResponse.copy(headers = mergedHeaders, body = null)
                        CacheStrategy.WriteResult(updatedResponse)
                } else if (
                        networkResponse.code in 200..299 ||
                                networkResponse.code in DEFAULT_RETRY_STATUS_CODES
                ) {
                        CacheStrategy.WriteResult(networkResponse)
                } else {
                        // Any other status yields DISABLED instead of a response.
                        CacheStrategy.WriteResult.DISABLED
                }
        }

        override suspend fun read(
                cachedResponse: NetworkResponse,
                request: NetworkRequest,
                chain: Options
        ): CacheStrategy.ReadResult {
                // 直接返回缓存的响应
                return CacheStrategy.ReadResult(cachedResponse)
        }
}
