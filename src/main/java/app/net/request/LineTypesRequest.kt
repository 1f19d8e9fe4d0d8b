/*
 * Posts a JSON body describing line types for a zbId to getLineTypes and wraps any failure in a
 * failed BaseResponse. lineTypesRequest fills a map of mixed values and lets
 * HttpParamsUtils.getHttpAnyParams produce the final parameters. It then serialises them with Gson
 * and sends them as a UTF-8 JSON request body. The file-private errorResponse chooses the error
 * code from the exception type.
 */
package app.net.request

import android.net.ParseException
import app.net.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.Gson

/**
 * The response payload is a raw JsonElement, so callers parse the result themselves.
 */
suspend fun lineTypesRequest(zbId: String, lineTypes: MutableList<*>): BaseResponse<JsonElement> {
    try {
        val service = MineManager.service

        val map = hashMapOf<String, Any>()
        // The zbId "75999" is sent as "0"; every other zbId is sent unchanged.
        map["zbId"] = if (zbId == "75999") "0" else zbId
        // The list is stored as it is, so Gson writes it as a JSON array of whatever its elements
        // serialise to.
        map["lineTypes"] = lineTypes
        // state, getVer and source are the same on every call; only zbId and lineTypes vary
        // between calls.
        map["state"] = "3"
        map["getVer"] = "1"
        map["source"] = "0"

        val httpParams = HttpParamsUtils.getHttpAnyParams(map)
        // Serialisation and body building happen inside the try, so an exception here also ends in
        // errorResponse rather than propagating.
        val json = Gson().toJson(httpParams)
        val requestBody = json!!.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return service.getLineTypes(requestBody)
    } catch (ex: Exception) {
        return errorResponse(ex)
    }
}

// Maps a failed request to a failed response with an error code and message.
private fun <T> errorResponse(e: Exception): BaseResponse<T> {
    // Parse errors are sorted out first and get 1002 together with the exception's message, before
    // any IOException handling.
    if (e is JsonParseException || e is JSONException || e is ParseException || e is com.google.gson.stream.MalformedJsonException) {
        return BaseResponse<T>(
            false,
            "1002",
            null,
            RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message,
            null
        )
    }
    // A subclass falls into its parent's branch: an SSLHandshakeException is an SSLException and
    // gets 1004, not 1003. A SocketTimeoutException is not a SocketException, so it skips 1005 and
    // reaches its own branch with 1006.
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
