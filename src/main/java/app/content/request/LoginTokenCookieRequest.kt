/*
 * Builds a map holding only the login token, derives the general params from it and sends them to
 * oneClickLoginByPhone. The CookieBean response comes back after withFailureMessage, and other
 * exceptions become an error response while the scope stays active.
 */
package app.content.request

import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.LoginTokenCookieRequest(loginToken: String): BaseResponse<CookieBean> {
    return try {
        val service = ApiClientHolder.service
        // A fresh map is made on each call, so the token is the only input taken from the caller.
        val hashMap = hashMapOf<String, String>()
        hashMap["loginToken"] = loginToken
        // Result is not used; only the general params are sent
        HttpParamsUtils.getHttpParams(hashMap)
        val generalParams = HttpParamsUtils.getGeneralParams(hashMap)
        service.oneClickLoginByPhone(generalParams).withFailureMessage()
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        // A cancelled scope throws here, so cancellation is never turned into an error response.
        ensureActive()
        exception.toRequestErrorResponse()
    }
}
