/*
 * Posts a caller-supplied body to a caller-supplied URL and returns the string reply, turning
 * exceptions other than cancellation into an error response.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import okhttp3.RequestBody

class StringBodyRequest(
    private val url: String,
    private val body: RequestBody,
) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<String> {
        return try {
            // The URL and body are both fixed at construction, so every invoke on one instance
            // repeats the same post.
            ApiClientHolder.service.postToDynamicUrl(url, body).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A cancelled scope wins over turning the failure into an error response.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
