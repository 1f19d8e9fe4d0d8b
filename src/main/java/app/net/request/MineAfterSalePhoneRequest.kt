/*
 * Calls getAfterSalePhoneByIp on MineManager's service for a zbId and returns a failed
 * BaseResponse instead of throwing on any Exception. mineAfterSalePhoneRequest puts zbId into a
 * string map and passes it through HttpParamsUtils.getHttpParams before the call. errorResponse,
 * private to this file, turns the caught exception into an error code and message.
 */
package app.net.request

import android.net.ParseException
import app.net.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.MineAfterSalePhoneByIpBean
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import org.json.JSONException
import com.google.gson.JsonParseException

/**
 * The payload type is nullable here, unlike the other requests, so callers must handle a null
 * payload even on success.
 */
suspend fun mineAfterSalePhoneRequest(zbId: String?): BaseResponse<MineAfterSalePhoneByIpBean?> {
    try {
        val service = MineManager.service
        val params: HashMap<String, String> = HashMap<String, String>()
        // This map holds only non-null Strings, so orEmpty turns a null zbId into an empty string.
        params["zbId"] = zbId.orEmpty()
        val newParams = HttpParamsUtils.getHttpParams(params)
        return service.getAfterSalePhoneByIp(newParams)
    } catch (e: Exception) {
        return errorResponse(e)
    }

}


// Maps a failed request to a failed response with an error code and message.
private fun <T> errorResponse(e: Exception): BaseResponse<T> {
    // The type argument of BaseResponse here is inferred from the declared return type
    // BaseResponse<T>. These branches therefore build the same type as the explicit
    // BaseResponse<T> ones further down.
    if (e is JsonParseException || e is JSONException || e is ParseException || e is com.google.gson.stream.MalformedJsonException) {
        return BaseResponse(
            false,
            "1002",
            null,
            RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message,
            null
        )
    }
    // A failed host lookup throws UnknownHostException. That is an IOException but not a
    // SocketException, so it passes the earlier branches and reaches its own branch with 1007.
    when (e) {
        is ConnectException -> return BaseResponse(
            false,
            "1001",
            null,
            RequestResponseCode.ERROR_CONNECT_MSG,
            null
        )

        is javax.net.ssl.SSLException -> {
            return BaseResponse(
                false,
                "1004",
                null,
                RequestResponseCode.ERROR_SSL_MSG,
                null
            )
        }

        is java.net.SocketException -> {
            return BaseResponse(
                false,
                "1005",
                null,
                RequestResponseCode.ERROR_SOCKET_MSG,
                null
            )
        }

        is java.net.SocketTimeoutException -> {
            return BaseResponse(
                false,
                "1006",
                null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                null
            )
        }

        is java.net.UnknownHostException -> {
            return BaseResponse(
                false,
                "1007",
                null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                null
            )
        }

        is IOException -> {
            // This branch is reached only by IOExceptions not matched above, such as an
            // InterruptedIOException that is not a SocketTimeoutException, and each of them gets
            // 1003.
            return BaseResponse(
                false,
                "1003",
                null,
                RequestResponseCode.ERROR_IO_MSG,
                null
            )
        }

        is retrofit2.HttpException -> return BaseResponse<T>(
            false,
            e.code().toString(),
            null,
            e.toString(),
            null
        )

        else -> return BaseResponse<T>(false, "1000", null, e.message, null)
    }
}
