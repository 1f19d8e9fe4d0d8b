/*
 * Fetches message settings by passing the caller's map unchanged to viewMsgSetting, and turns any
 * exception other than cancellation into an error BaseResponse.
 */
package app.content.request

import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.msgSettingCoroutine(map: HashMap<String, String>): BaseResponse<MsgSettingBean> {
    return try {
        ApiClientHolder.service
            .viewMsgSetting(map)
            .withFailureMessage()
    } catch (cancelled: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating; swallowing it here would return an
        // error response from a cancelled job.
        throw cancelled
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
