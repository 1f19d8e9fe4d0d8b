/*
 * Calls checkPhoneAuth on MineManager's service with a zbId and converts any failure into a failed
 * BaseResponse. Unlike the other requests in this package, the one-entry map goes straight to the
 * service without an HttpParamsUtils step. The file-private errorResponse maps the caught
 * exception to a code and message.
 */
package app.net.request

import android.net.ParseException
import app.net.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.CheckPhoneAuthBean
import java.io.IOException
import java.net.ConnectException
import org.json.JSONException
import com.google.gson.JsonParseException

/**
 * The return inside try and the one inside catch cover every path, so callers always get a
 * BaseResponse unless something other than an Exception is thrown.
 */
suspend fun checkPhoneAuthRequest(zbId: String?): BaseResponse<CheckPhoneAuthBean> {
    try {
        val service = MineManager.service
        // Keys and values are nullable, so a null zbId is stored under "zbId" as it is rather than
        // replaced.
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params["zbId"] = zbId
        return service.checkPhoneAuth(params)
    } catch (e: Exception) {
        return errorResponse(e)
    }

}


// Maps a failed request to a failed response with an error code and message.
private fun <T> errorResponse(e: Exception): BaseResponse<T> {
    // Four parse-related types share code 1002: Gson's JsonParseException and
    // MalformedJsonException, org.json's JSONException and android.net.ParseException. Only this
    // code carries the exception's own message.
    if (e is JsonParseException || e is JSONException || e is ParseException || e is com.google.gson.stream.MalformedJsonException) {
        return BaseResponse<T>(
            false,
            "1002",
            null,
            RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message,
            null
        )
    }
    // retrofit2.HttpException is not an IOException, so it is not caught by the branch above it.
    // Its HTTP status becomes the code, so a 404 yields "404", and its toString() becomes the
    // message. Any unmatched type gets 1000 with e.message.
    when (e) {
        is ConnectException -> return BaseResponse<T>(
            false,
            "1001",
            null,
            RequestResponseCode.ERROR_CONNECT_MSG,
            null
        )

        is javax.net.ssl.SSLException -> {
            return BaseResponse<T>(
                false,
                "1004",
                null,
                RequestResponseCode.ERROR_SSL_MSG,
                null
            )
        }

        is java.net.SocketException -> {
            return BaseResponse<T>(
                false,
                "1005",
                null,
                RequestResponseCode.ERROR_SOCKET_MSG,
                null
            )
        }

        is java.net.SocketTimeoutException -> {
            return BaseResponse<T>(
                false,
                "1006",
                null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                null
            )
        }

        is java.net.UnknownHostException -> {
            return BaseResponse<T>(
                false,
                "1007",
                null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                null
            )
        }

        is IOException -> {
            return BaseResponse<T>(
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
