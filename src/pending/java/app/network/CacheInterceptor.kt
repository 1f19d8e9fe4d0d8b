package app.network

import Z.c_2
import Z.w_2
import Z.y_2
import d0.t

/**
 * 缓存策略实现：304 时合并缓存与网络响应的响应头；
 * 2xx 及固定的若干状态码原样返回网络响应；读取时直接使用缓存的响应。
 */
class CacheInterceptor : c_2 {

        companion object {
                /**
                 * Besides 2xx, these statuses also pass the network response through unchanged.
                 */
                private val DEFAULT_RETRY_STATUS_CODES = setOf(300, 301, 404, 405, 410, 414, 501)
        }

        override suspend fun a(
                cachedResponse: y_2?,
                request: w_2,
                networkResponse: y_2,
                chain: t
        ): c_2.c_3 {
                // A 304 merges headers only when a cached response exists; without one it falls
                // through to the status checks below.
                return if (networkResponse.d() == 304 && cachedResponse != null) {
                        // 304 时合并缓存的响应头
                        val mergedHeaders =
                                CacheHeaders.merge(cachedResponse.f(), networkResponse.f())
                        // The merged response carries no body; only its headers combine both
                        // sides.
                        val updatedResponse =
                                networkResponse.copy(headers = mergedHeaders, body = null)
                        c_2.c_3(updatedResponse)
                } else if (
                        networkResponse.d() in 200..299 ||
                                networkResponse.d() in DEFAULT_RETRY_STATUS_CODES
                ) {
                        c_2.c_3(networkResponse)
                } else {
                        // Any other status yields c instead of a response.
                        c_2.c_3.c
                }
        }

        override suspend fun b(
                cachedResponse: y_2,
                request: w_2,
                chain: t
        ): c_2.b_2 {
                // 直接返回缓存的响应
                return c_2.b_2(cachedResponse)
        }
}
