/*
 * Exchanges a code for a BaseResponse<CookieBean> through the service's wechatAuth call, returning
 * a response value instead of throwing for ordinary failures.
 */
package app.content.request

import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.cookieRequestCoroutine(zbid: String): BaseResponse<CookieBean> {
    return try {
        // The zbid argument is sent under the key code, not zbid, and the map is wrapped by
        // HttpParamsUtils before sending.
        val map = hashMapOf("code" to zbid)
        val httpParams = HttpParamsUtils.getHttpParams(map)
        ApiClientHolder.service
            .wechatAuth(httpParams)
            .withFailureMessage()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
