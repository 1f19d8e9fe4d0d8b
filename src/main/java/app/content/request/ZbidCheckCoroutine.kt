/*
 * Queries getBottomNaviga with the given zbid and a terminal value, returning a
 * BaseResponse<Boolean>, with failures mapped to an error response.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.zbidCheckCoroutine(zbid: String): BaseResponse<Boolean> {
    return try {
        // terminal is always sent as the string "1"; only zbid varies between calls.
        val map = mapOf("zbid" to zbid, "terminal" to "1")
        ApiClientHolder.service
            .getBottomNaviga(map)
            .withFailureMessage()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
