/*
 * Requests the generalize rule with the given params through HomeManager.service.getGeneralizeRule
 * and hands back its BaseResponse unchanged on success. When an Exception is thrown, invoke()
 * catches it and toErrorResponse() builds a failed response with a code string and message, so the
 * caller gets one return type for both outcomes.
 */
package app.net.request

import android.net.ParseException

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.GeneralizeruleBean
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
 * Wraps one parameter map; each invoke() passes it through HttpParamsUtils.getHttpParams again.
 */
class GeneralizeRuleRequest (
    private val params: HashMap<String, String>
){

    suspend operator fun invoke(): BaseResponse<GeneralizeruleBean> {
        return try {
            HomeManager.service.getGeneralizeRule(
                HttpParamsUtils.getHttpParams(params)
            )
        } catch (e: Exception) {
            // Only Exception is caught, so an Error such as OutOfMemoryError still propagates to
            // the caller.
            e.toErrorResponse()
        }
    }

    private fun Throwable.toErrorResponse(): BaseResponse<GeneralizeruleBean> {
        // An HttpException keeps the HTTP status as its code, so a 404 gives the code string "404"
        // with the exception's toString() as the message. Every other branch uses a fixed code
        // from 1000 to 1007. Subtypes are listed before their parents because the first matching
        // branch wins.
        return when (this) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> BaseResponse<GeneralizeruleBean>(
                false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + message, null
            )
            is ConnectException -> BaseResponse<GeneralizeruleBean>(
                false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null
            )
            is SSLException -> BaseResponse<GeneralizeruleBean>(
                false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null
            )
            is SocketException -> BaseResponse<GeneralizeruleBean>(
                false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null
            )
            is SocketTimeoutException -> BaseResponse<GeneralizeruleBean>(
                false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )
            is UnknownHostException -> BaseResponse<GeneralizeruleBean>(
                false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<GeneralizeruleBean>(
                false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null
            )
            is HttpException -> BaseResponse<GeneralizeruleBean>(
                false, code().toString(), null, toString(), null
            )
            else -> BaseResponse<GeneralizeruleBean>(
                false, "1000", null, message, null
            )
        }
    }
}
