/*
 * Sends a parameter map through the service's sendLoginVerifyCode call and returns its string
 * response. If the call throws and the given scope is still active, it returns an error response
 * instead.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class ParamsStringRequest(private val params: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<String> {
        return try {
            val service = ApiClientHolder.service
            // The raw map first goes through HttpParamsUtils.getHttpParams, so the service
            // receives whatever form that helper produces.
            service.sendLoginVerifyCode(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A cancelled scope wins over turning the failure into an error response.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
