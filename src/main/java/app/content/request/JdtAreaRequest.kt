/*
 * Requests the common area list, which takes no parameters, and turns any failure other than
 * cancellation into an error response of the same list type.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtAreaBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class JdtAreaRequest {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<JdtAreaBean>> {
        return try {
            ApiClientHolder.service.getCommonAreaList().withFailureMessage()
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation keep propagating instead of being reported as
            // a failed request.
            throw e
        } catch (e: Exception) {
            // A cancelled scope wins over turning the failure into an error response.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
