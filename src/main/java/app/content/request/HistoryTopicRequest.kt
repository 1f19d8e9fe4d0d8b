/*
 * Fetches topic info for a parameter map through the shared service and returns the response. If
 * the call throws, it returns an error response built from the exception, unless the given scope
 * is already cancelled.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class HistoryTopicRequest(private val params: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<HistoryTopicBean> {
        return try {
            val service = ApiClientHolder.service
            service.getTopicInfoByLiveUrl(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come first;
            // otherwise coroutine cancellation would be turned into an error response.
            throw e
        } catch (e: Exception) {
            // A cancelled scope wins over turning the failure into an error response.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
