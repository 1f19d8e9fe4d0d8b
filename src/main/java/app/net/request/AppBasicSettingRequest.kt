/*
 * Wraps one call to the live API's basic-setting endpoint so the caller always gets a BaseResponse
 * back. On success that is the API's own response; on an exception it is a failure response whose
 * code and message are chosen by the exception's type.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.bean.AppBasicSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

/**
 * Never throws an Exception. Every failure comes back as a BaseResponse with success false and a
 * string code from "1000" to "1007", or the code read from retrofit2.HttpException.
 */
suspend fun requestAppBasicSetting():BaseResponse<AppBasicSettingBean> {
    return  try {
        AppManager.liveApi.getAppBasicSetting()
    } catch (e: Exception) {
        // Branches are tested top to bottom, so their order decides the code. ConnectException is
        // a SocketException and must come before it. MalformedJsonException, SSLException and
        // UnknownHostException are IOExceptions and would otherwise fall to "1003". For example, a
        // refused connection gives "1001", not "1005". An HTTP 404 gives "404", with a message
        // from e.toString() that begins with the exception's class name.
        when (e) {
            is com.google.gson.JsonParseException, is JSONException, is ParseException, is com.google.gson.stream.MalformedJsonException -> BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG+", "+e.message, null)
            is ConnectException -> BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            is SSLException -> BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            is SocketException -> BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            is SocketTimeoutException -> BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            is UnknownHostException -> BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            is IOException -> BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            is retrofit2.HttpException -> BaseResponse(false, e.code().toString(), null, e.toString(), null)
            else -> BaseResponse(false, "1000", null, e.message, null)
        }
    }
}
