/*
 * Loads recently watched live rooms as a LiveItemBean list, and returns a BaseResponse whether the
 * call succeeds or fails.
 */
package app.content.request

import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.LiveItemListRequest(params: HashMap<String, String>): BaseResponse<List<LiveItemBean>> {
    return try {
        ApiClientHolder.service
            .getRecentWatchedLiveRooms(HttpParamsUtils.getHttpParams(params))
            .withFailureMessage()
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        // A cancelled scope is rethrown instead of being reported as a request error
        ensureActive()
        // This line is reached only while the scope is still active, so the failure is returned to
        // the caller as a response value instead of propagating.
        error.toRequestErrorResponse()
    }
}
