/*
 * Retrieves a list of strings from HomeManager.service.getCategoryVisibleTpIds, sending the params
 * after HttpParamsUtils.getHttpParams has processed them. invoke() returns the service's response
 * directly. Any Exception is caught and converted by toErrorResponse() into a response whose first
 * argument is false and whose code and message name the failure class, so Exceptions do not reach
 * the caller.
 */
package app.net.request

import android.net.ParseException

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.utils.HttpParamsUtils

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import org.json.JSONException

import retrofit2.HttpException

import com.google.gson.stream.MalformedJsonException

import com.google.gson.JsonParseException

/**
 * Holds only the parameter map, which is passed through HttpParamsUtils.getHttpParams again on
 * every invoke().
 */
class StringListRequest (
    private val params: HashMap<String, String>
){
    /**
     * The list comes straight from the service method; this class neither inspects nor filters it.
     */
    suspend operator fun invoke(): BaseResponse<List<String>> {
        return try {
            HomeManager.service.getCategoryVisibleTpIds(
                HttpParamsUtils.getHttpParams(params)
            )
        } catch (e: Exception) {
            e.toErrorResponse()
        }
    }

    /**
     * Maps a failure to a response with success false and no data. The code string tells the
     * cause: 1000 to 1007, or the HttpException's own code.
     */
    private fun Throwable.toErrorResponse(): BaseResponse<List<String>> {
        // The first matching branch wins. A ConnectException is also a SocketException and an
        // IOException, but it stops at its own branch and gets "1001". A plain IOException such as
        // EOFException falls past the specific cases to "1003". Anything matching no branch, such
        // as an IllegalStateException, gets "1000".
        return when (this) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> BaseResponse<List<String>>(
                false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + message, null
            )
            is ConnectException -> BaseResponse<List<String>>(
                false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null
            )
            is SSLException -> BaseResponse<List<String>>(
                false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null
            )
            is SocketException -> BaseResponse<List<String>>(
                false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null
            )
            is SocketTimeoutException -> BaseResponse<List<String>>(
                false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )
            is UnknownHostException -> BaseResponse<List<String>>(
                false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<List<String>>(
                false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null
            )
            is HttpException -> BaseResponse<List<String>>(
                false, code().toString(), null, toString(), null
            )
            else -> BaseResponse<List<String>>(
                false, "1000", null, message, null
            )
        }
    }
}
