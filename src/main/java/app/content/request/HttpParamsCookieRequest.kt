/*
 * Converts the caller's map into request params and sends them to loginByPhone, returning the
 * CookieBean response after withFailureMessage. Cancellation propagates.
 */
package app.content.request

import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.HashMap
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.HttpParamsCookieRequest(map: HashMap<String, String>): BaseResponse<CookieBean> {
    return try {
        val service = ApiClientHolder.service
        // Building params sits inside the try, so an exception here also ends as an error response
        // rather than escaping.
        val params = HttpParamsUtils.getHttpParams(map)
        service.loginByPhone(params).withFailureMessage()
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        // A cancelled scope throws here instead of returning an error response.
        ensureActive()
        exception.toRequestErrorResponse()
    }
}
