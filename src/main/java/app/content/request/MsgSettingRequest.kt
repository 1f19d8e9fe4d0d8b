/*
 * Saves message settings by posting a prebuilt JSON string as the request body. Failures become an
 * error response, unless the given scope is already cancelled, and cancellation propagates.
 */
package app.content.request

import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class MsgSettingRequest(private val json: String) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<MsgSettingBean> {
        return try {
            val service = ApiClientHolder.service
            // The caller's JSON text is wrapped unchanged as the body and tagged as UTF-8 JSON;
            // nothing here checks that it is well formed.
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            service.saveMsgSetting(body).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A cancelled scope wins over turning the failure into an error response.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
