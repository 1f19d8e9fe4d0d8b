/*
 * Requests the bottom navigation settings for one zbid, sent as the only map entry, and returns
 * the response after withFailureMessage. Exceptions other than cancellation become an error
 * response.
 */
package app.content.request

import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.BottomNaviGaSettingRequest(
    zbid: String,
): BaseResponse<BottomNaviGaSettingBean> {
    return try {
        val service = ApiClientHolder.service
        val map = mapOf("zbid" to zbid)
        service.getBottomNavigaSetting(map).withFailureMessage()
    } catch (exception: CancellationException) {
        // Rethrowing keeps cancellation working instead of hiding it as a failed request.
        throw exception
    } catch (exception: Exception) {
        // A cancelled scope throws here, so cancellation wins over the error result.
        ensureActive()
        exception.toRequestErrorResponse()
    }
}
