/*
 * Fetches the topic viewing history as a list, and hands back a BaseResponse either way: the
 * service result after withFailureMessage, or an error response built from any other exception.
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

suspend fun CoroutineScope.HistoryTopicListRequest(params: HashMap<String, String>): BaseResponse<List<HistoryTopicBean>> {
    return try {
        // The caller's params map is passed through HttpParamsUtils.getHttpParams before it
        // reaches the service.
        ApiClientHolder.service
            .getTopicViewingHistory(HttpParamsUtils.getHttpParams(params))
            .withFailureMessage()
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        // A cancelled scope is rethrown instead of being reported as a request error
        ensureActive()
        error.toRequestErrorResponse()
    }
}
