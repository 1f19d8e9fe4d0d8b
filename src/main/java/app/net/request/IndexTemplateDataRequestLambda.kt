/*
 * Loads index template data as a JsonObject from HomeManager.service after passing the caller's
 * parameters through HttpParamsUtils.getHttpParams. On success the service result is returned
 * unchanged. Any Exception becomes a BaseResponse built by this file's private errorResponse, with
 * false as its first argument and a code and message chosen from the exception type.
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
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import retrofit2.HttpException
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

suspend fun indexTemplateDataRequest(scope: CoroutineScope, params: HashMap<String, String>): BaseResponse<JsonObject> =
    try {
        HomeManager.service.getIndexTemplateData(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // The catch is broad: any Exception is converted rather than rethrown, including one
        // raised inside getHttpParams before the request is sent.
        errorResponse(e)
    }

private fun <T> errorResponse(e: Exception): BaseResponse<T> =
    if (e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException) {
        // Parse failures append the exception's own text after the fixed message. For example, a
        // JsonParseException whose message is "EOF" gives ERROR_PARSE_MSG followed by ", EOF". A
        // null message appears as "null".
        BaseResponse(
            false,
            "1002",
            null,
            "${RequestResponseCode.ERROR_PARSE_MSG}, ${e.message}",
            null
        )
    } else {
        // SocketTimeoutException and UnknownHostException are not SocketException subtypes, so
        // they reach their own branches, 1006 and 1007. Anything unmatched here, such as an
        // IllegalStateException, falls through to code 1000 with its message, which may be null.
        when (e) {
            is ConnectException ->
                BaseResponse(
                    false,
                    "1001",
                    null,
                    RequestResponseCode.ERROR_CONNECT_MSG,
                    null
                )
            is SSLException -> BaseResponse(
                false,
                "1004",
                null,
                RequestResponseCode.ERROR_SSL_MSG,
                null
            )
            is SocketException -> BaseResponse(
                false,
                "1005",
                null,
                RequestResponseCode.ERROR_SOCKET_MSG,
                null
            )
            is SocketTimeoutException -> BaseResponse(
                false,
                "1006",
                null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                null
            )
            is UnknownHostException -> BaseResponse(
                false,
                "1007",
                null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                null
            )
            is IOException -> BaseResponse(
                false,
                "1003",
                null,
                RequestResponseCode.ERROR_IO_MSG,
                null
            )
            is HttpException -> BaseResponse(false, "${e.code()}", null, e.toString(), null)
            else -> BaseResponse(false, "1000", null, e.message, null)
        }
    }
