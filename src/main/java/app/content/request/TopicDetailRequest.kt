/*
 * Fetches topic info by topicId alone, sending a one-entry map without HttpParamsUtils. The body
 * is typed Any, and exceptions other than cancellation become an error BaseResponse.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.TopicDetailRequest(topicId : String): BaseResponse<Any> {
    return try {
        ApiClientHolder.service
            .getTopicInfo(mapOf("topicId" to topicId ))
            .withFailureMessage()
    } catch (cause: CancellationException) {
        // Rethrown so that cancellation ends the caller's coroutine instead of being returned as a
        // response.
        throw cause
    } catch (error: Exception) {
        // A cancelled scope is rethrown instead of being reported as a request error
        ensureActive()
        error.toRequestErrorResponse()
    }
}
