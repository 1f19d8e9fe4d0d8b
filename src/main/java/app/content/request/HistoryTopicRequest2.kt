/*
 * Fetches one HistoryTopicBean through getTopicInfoByLiveUrl. Params go through HttpParamsUtils,
 * and any failure other than cancellation comes back as an error BaseResponse rather than a thrown
 * exception.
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

suspend fun CoroutineScope.HistoryTopicRequest2(params: HashMap<String, String>): BaseResponse<HistoryTopicBean> {
    return try {
        ApiClientHolder.service
            .getTopicInfoByLiveUrl(HttpParamsUtils.getHttpParams(params))
            .withFailureMessage()
    } catch (cause: CancellationException) {
        // This clause must come before the Exception clause: CancellationException is a subclass
        // of Exception and would otherwise be turned into an error response.
        throw cause
    } catch (error: Exception) {
        // A cancelled scope is rethrown instead of being reported as a request error
        ensureActive()
        error.toRequestErrorResponse()
    }
}
