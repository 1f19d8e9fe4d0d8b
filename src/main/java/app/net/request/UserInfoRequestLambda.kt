/*
 * Fetches native user info as a NativeUserInfoBean from HomeManager.service, passing the caller's
 * map through HttpParamsUtils.getHttpParams, and always hands back a BaseResponse. If the call
 * throws, the file-private errorResponse classifies the exception. Fixed codes from 1000 to 1007
 * are chosen by exception type, while an HttpException passes its HTTP status through as the code.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.NativeUserInfoBean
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
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

//用户信息
suspend fun userInfoRequest(scope: CoroutineScope, params: HashMap<String, String>): BaseResponse<NativeUserInfoBean> =
    try {
        HomeManager.service.getNativeUserInfo(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        errorResponse(e)
    }

/**
 * Generic in T so the failure response matches whatever payload type the caller declares. The
 * third and fifth constructor arguments are null in every branch.
 */
private fun <T> errorResponse(e: Exception): BaseResponse<T> =
    if (e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException) {
        // Checked first because MalformedJsonException is also an IOException and would otherwise
        // be reported as 1003.
        BaseResponse(
            false,
            "1002",
            null,
            "${RequestResponseCode.ERROR_PARSE_MSG}, ${e.message}",
            null
        )
    } else {
        // ConnectException must come before its supertype SocketException, or a refused connection
        // would report 1005. For example, a 500 from the server arrives as an HttpException and
        // yields code "500", with the exception's toString as the message.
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
