/*
 * Loads store settings through HomeManager.service.getStoreSetting and returns that call's
 * BaseResponse<StoreSettingBean> when it completes. When it throws, the exception is classified by
 * type into a parse, connect, SSL, socket, timeout, unknown-host, IO, HTTP or fallback response.
 * Each of these is built with false first and null in the third and fifth positions, so the caller
 * gets a BaseResponse rather than an exception.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.StoreSettingBean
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
import com.google.gson.stream.MalformedJsonException

// Any failure of the request is turned into an unsuccessful response with an error code.
suspend fun StoreSettingRequest(params: HashMap<String, String>): BaseResponse<StoreSettingBean> {
    // For a parse failure the message is ERROR_PARSE_MSG, then a comma and a space, then
    // e.message. Kotlin's String plus writes "null" for a null argument, so a JSONException
    // without a message produces text ending in ", null".
    return try {
        // A retrofit2 HttpException carries a non-2xx status: a 404, for instance, becomes code
        // "404" with the exception's toString() as the message. Anything not matched earlier, such
        // as an IllegalStateException, falls to code "1000" with its raw e.message, which may be
        // null.
        HomeManager.service.getStoreSetting(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // Order is significant because `when` stops at the first type that fits. Moving
        // SocketException above ConnectException, or IOException above SSL, timeout or
        // unknown-host, would give those cases the parent's code instead. Codes 1000 to 1007 are
        // fixed, except for HttpException.
        when (e) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException
            -> BaseResponse<StoreSettingBean>(
                false, "1002", null,
                RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null
            )

            is ConnectException -> BaseResponse<StoreSettingBean>(
                false,
                "1001", null,
                RequestResponseCode.ERROR_CONNECT_MSG, null
            )

            is SSLException -> BaseResponse<StoreSettingBean>(
                false, "1004", null,
                RequestResponseCode.ERROR_SSL_MSG, null
            )

            is SocketException -> BaseResponse<StoreSettingBean>(
                false, "1005", null,
                RequestResponseCode.ERROR_SOCKET_MSG, null
            )

            is SocketTimeoutException -> BaseResponse<StoreSettingBean>(
                false, "1006", null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )

            is UnknownHostException -> BaseResponse<StoreSettingBean>(
                false, "1007", null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<StoreSettingBean>(
                false, "1003", null,
                RequestResponseCode.ERROR_IO_MSG, null
            )

            is HttpException -> BaseResponse<StoreSettingBean>(
                false,
                e.code().toString(), null,
                e.toString(), null
            )
            else -> BaseResponse<StoreSettingBean>(
                false,
                "1000", null,
                e.message, null
            )
        }
    }
}
