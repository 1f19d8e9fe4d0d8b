/*
 * Sends a form POST with no parameters through the shared MineManager service. On success it
 * returns the service's BaseResponse<Int?> unchanged. Any Exception becomes an unsuccessful
 * BaseResponse whose code and message are chosen by the exception's type.
 */
package app.net.request

import android.net.ParseException
import app.net.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException
import com.google.gson.JsonParseException

class EmptyParamsRequest {

    /**
     * Any Exception from the call is caught, so callers read failure from the success flag and
     * code rather than from a throw. Order in the when matters. ConnectException is a
     * SocketException. MalformedJsonException, SSLException, SocketException and
     * UnknownHostException are all IOExceptions. Each is tested before its parent, so a refused
     * connection gives "1001" and not "1005" or "1003".
     */
    suspend fun request(): BaseResponse<Int?> {
        try {
            // An empty map is passed, so the posted form carries no fields.
            return MineManager.service.postForm(emptyMap())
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
