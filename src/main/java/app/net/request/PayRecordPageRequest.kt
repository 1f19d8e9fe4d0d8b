/*
 * Loads a member's pay record page for a zbId and userId through the shared MineManager service,
 * after passing the parameters through HttpParamsUtils. Any exception is mapped to an unsuccessful
 * BaseResponse carrying a fixed code and message.
 */
package app.net.request

import android.net.ParseException
import app.net.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.MineMemberPayRecordPageBean
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException
import com.google.gson.JsonParseException

/**
 * Holds no state, so one instance can be reused or a new one made per call.
 */
class PayRecordPageRequest {
    /**
     * @param userId 用户ID
     */
    suspend fun request(zbId: String, userId: String): BaseResponse<MineMemberPayRecordPageBean> {
        try {
            // Only page 1 is requested, with a page size of 999, so one call returns a single page
            // and nothing here asks for later ones. All four values are sent as strings. An
            // HttpException maps to its status code, so a 500 response yields code "500" with
            // e.toString() as the message.
            return MineManager.service.getPayRecordPage(
                HttpParamsUtils.getHttpParams(
                    hashMapOf(
                        "zbId" to zbId,
                        "userId" to userId,
                        "pageSize" to "999",
                        "pageIndex" to "1"
                    )
                )
            )
        } catch (e: Exception) {
            // Turn the failure into an unsuccessful response with a fixed error code
            return when (e) {
                is JsonParseException,
                is JSONException,
                is ParseException,
                is com.google.gson.stream.MalformedJsonException ->
                    BaseResponse(false, "1002", null, "${RequestResponseCode.ERROR_PARSE_MSG}, ${e.message}", null)
                is ConnectException -> BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
                is SSLException -> BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
                is SocketException -> BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
                is SocketTimeoutException -> BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
                is UnknownHostException -> BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
                is IOException -> BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
                is HttpException -> BaseResponse(false, e.code().toString(), null, e.toString(), null)
                else -> BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
