/*
 * Fetches the app-match-link response for the given map and returns it after withFailureMessage. A
 * failed response whose "link" value holds both marker phrases shows a toast with the code and
 * message and sets a flag in SessionFlags before returning. Other exceptions become an error
 * response, while cancellation propagates.
 */
package app.content.request

import app.liveroom.notify.VzanSPUtils as SessionFlags
import app.melrarix.ToastUtils
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.AppMatchLinkBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.HashMap
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.AppMatchLinkRequest(map: HashMap<String, String>): BaseResponse<AppMatchLinkBean> {
    return try {
        val service = ApiClientHolder.service
        val response = service.getAppMatchLink(map)
        // Only failed calls whose map has a "link" key get here. A null value becomes an empty
        // string, which cannot match the phrases.
        if (!response.isSuccess && map.containsKey("link")) {
            var link = map["link"] ?: ""
            if (link.contains("复制文案到") && link.contains("app打开观看")) {
                ToastUtils.showMessageIfNotNull("口令失败" + ":code = " + response.code + " msg = " + response.msg)
                SessionFlags.setCheckPasswordResp(true)
            }
        }
        response.withFailureMessage()
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        // If the scope was cancelled meanwhile, this throws, so a cancelled caller never receives
        // an error response.
        ensureActive()
        exception.toRequestErrorResponse()
    }
}
