/*
 * Sends the login-by-phone call and turns any thrown exception into a failed
 * BaseResponse<CookieBean> instead of letting it reach the caller. The params map is first passed
 * through HttpParamsUtils.getHttpParams, and a reply from the API is returned exactly as the API
 * gives it.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.bean.CookieBean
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

internal suspend fun cookieRequest(params: HashMap<String, String>): BaseResponse<CookieBean> {
    return try {
        // The inner return leaves the function directly, so the try expression's value is only
        // used when the catch block runs.
        return TopicRepository.liveApi.loginByPhone(HttpParamsUtils.getHttpParams(params));
    }catch (e:Exception){
        // Branch order matters because a when takes the first match: ConnectException is a
        // SocketException, and SSLException, UnknownHostException and Gson's
        // MalformedJsonException are IOExceptions, so each is tested before its parent type.
        when(e){
            is com.google.gson.JsonParseException,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException -> {
                BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null)
            }
            is ConnectException -> BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            is SSLException -> BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            is SocketException -> BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            is SocketTimeoutException -> BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            is UnknownHostException -> BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            is IOException -> BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            is retrofit2.HttpException -> {
                // The HTTP status becomes the code string, so a 404 reply gives code "404".
                BaseResponse(false, e.code().toString(), null, e.toString(), null)
            }
            else -> {
                BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
