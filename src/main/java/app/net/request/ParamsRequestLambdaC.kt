/*
 * Wraps one changeParent request on HomeManager.service. The caller's key-value map goes through
 * HttpParamsUtils.getHttpParams on each invoke, and the service response comes back unchanged.
 * Exceptions are caught and mapped to coded failure responses. The codes run from 1000 to 1007, or
 * to the HTTP status for a retrofit2.HttpException.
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

/**
 * 参数统一化的请求，多参数 key-value 封装到 params 里。
 * 异常按类型转换为带错误码的失败响应。
 */
class ParamsRequestLambdaC(private val params: HashMap<String, String>) {
    /**
     * Every failure response built here carries false first and null in its third and fifth
     * arguments; only the code and message vary.
     */
    suspend operator fun invoke(): BaseResponse<out Any> {
        // try is an expression here, so either the service result or the value of the when branch
        // is returned.
        return try {
            HomeManager.service.changeParent(HttpParamsUtils.getHttpParams(params))
        } catch (e: Exception) {
            // Codes by branch: parse 1002, connect 1001, SSL 1004, socket 1005, timeout 1006,
            // unknown host 1007, other IO 1003, other 1000. In the parse branch, the message is
            // built by string concatenation, so a null e.message appears as the text null after
            // the comma. For HttpException, the message is the exception's toString rather than
            // its message.
            when (e) {
                is com.google.gson.JsonParseException, is JSONException, is ParseException, is com.google.gson.stream.MalformedJsonException ->
                    BaseResponse<Any>(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null)
                is ConnectException ->
                    BaseResponse<Any>(
                            false,
                            "1001",
                            null,
                            RequestResponseCode.ERROR_CONNECT_MSG,
                            null
                    )
                is SSLException ->
                    BaseResponse<Any>(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
                is SocketException ->
                    BaseResponse<Any>(
                            false,
                            "1005",
                            null,
                            RequestResponseCode.ERROR_SOCKET_MSG,
                            null
                    )
                is SocketTimeoutException ->
                    BaseResponse<Any>(
                            false,
                            "1006",
                            null,
                            RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                            null
                    )
                is UnknownHostException ->
                    BaseResponse<Any>(
                            false,
                            "1007",
                            null,
                            RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                            null
                    )
                is IOException ->
                    BaseResponse<Any>(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
                is retrofit2.HttpException ->
                    BaseResponse<Any>(false, "${e.code()}", null, e.toString(), null)
                else ->
                    BaseResponse<Any>(false, "1000", null, e.message, null)
            }
        }
    }
}
