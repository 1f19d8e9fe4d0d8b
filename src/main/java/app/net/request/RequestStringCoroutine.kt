/*
 * Requests a login verify code through liveApi.sendLoginVerifyCode and returns a
 * BaseResponse<String>, substituting a failed response for any exception. The parameters are the
 * caller's map after HttpParamsUtils.getHttpParams. Failure codes run from "1000" to "1007", while
 * HTTP errors use the status code instead.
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

suspend fun requestStringCoroutine(
    params: HashMap<String, String>
): BaseResponse<String> {
    return try {
        val liveApi = TopicRepository.liveApi
        // This is built inside the try, so an exception raised while assembling the parameters is
        // classified the same way as a network failure.
        val res: HashMap<String, String> = HttpParamsUtils.getHttpParams(params)
        liveApi.sendLoginVerifyCode(res)
    } catch (e: Exception) {
        // Turn the failure into an unsuccessful response carrying an error code
        when (e) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> {
                // Among the fixed-code branches, only parse failures keep the exception text,
                // which is appended after a comma.
                BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null)
            }

            is ConnectException -> {
                BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            }

            is SSLException -> {
                BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            }

            is SocketException -> {
                // Reached for socket errors other than connection refusals, which the
                // ConnectException branch above has already taken.
                BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            }

            is SocketTimeoutException -> {
                BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            }

            is UnknownHostException -> {
                BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            }

            is IOException -> {
                BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            }

            is HttpException -> {
                BaseResponse(false, e.code().toString(), null, e.toString(), null)
            }

            else -> {
                // Covers any other exception; an IllegalArgumentException, for example, yields
                // code "1000".
                BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
