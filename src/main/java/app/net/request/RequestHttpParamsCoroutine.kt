/*
 * Sends an account-verify-code request and turns any thrown exception into a failed BaseResponse
 * instead of letting it escape. The caller's map passes through HttpParamsUtils.getHttpParams, and
 * the result goes to the shared liveApi. On success the API's response is returned as is.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.utils.HttpParamsUtils
import retrofit2.HttpException
import com.google.gson.stream.MalformedJsonException
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

suspend fun requestHttpParamsCoroutine(
    params: HashMap<String, String>
): BaseResponse<Any> {
    // try is an expression, so the function returns either the API result or whichever when branch
    // matched.
    return try {
        val liveApi = TopicRepository.liveApi
        val res: HashMap<String, String> = HttpParamsUtils.getHttpParams(params)
        liveApi.sendAccountVerifyCode(res)
    } catch (e: Exception) {
        // Turn the failure into an unsuccessful response carrying an error code
        when (e) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> {
                BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null)
            }

            is ConnectException -> {
                // ConnectException extends SocketException, so this branch must stay above that
                // one, or refused connections would report "1005".
                BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            }

            is SSLException -> {
                BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            }

            is SocketException -> {
                BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            }

            is SocketTimeoutException -> {
                BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            }

            is UnknownHostException -> {
                BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            }

            is IOException -> {
                // MalformedJsonException is also an IOException, but the first branch already
                // claims it as "1002".
                BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            }

            is HttpException -> {
                // A 404 reply, for example, gives the code "404".
                BaseResponse(false, e.code().toString(), null, e.toString(), null)
            }

            else -> {
                BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
