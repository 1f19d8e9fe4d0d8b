/*
 * Passes the caller's map unchanged to getBroadcastReminderSwitch and returns the response after
 * withFailureMessage. Other exceptions become an error response.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.BroadcastReminderSwitchBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.HashMap
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.BroadcastReminderSwitchRequest(map: HashMap<String, String>): BaseResponse<BroadcastReminderSwitchBean> {
    return try {
        val service = ApiClientHolder.service
        service.getBroadcastReminderSwitch(map).withFailureMessage()
    } catch (exception: CancellationException) {
        // Cancellation is rethrown so the coroutine stops rather than reporting a request failure.
        throw exception
    } catch (exception: Exception) {
        // Throws if the scope is no longer active, so only a live caller gets the error response.
        ensureActive()
        exception.toRequestErrorResponse()
    }
}
