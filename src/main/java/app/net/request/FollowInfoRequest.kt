/*
 * Fetches follow info by sending the params, after HttpParamsUtils.getHttpParams has processed
 * them, through HomeManager.service, and returns that call's response unchanged. Any Exception
 * thrown during the call is caught in invoke() and turned by toErrorResponse() into a failed
 * BaseResponse, so callers branch on the response rather than on exceptions. The class holds only
 * the params map.
 */
package app.net.request

import android.net.ParseException

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.FollowInfoBean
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
 * 关注信息
 */
class FollowInfoRequest(
    private val params: HashMap<String, String>
){
    /**
     * Suspends for the network call; the catch covers exceptions from both building the params and
     * the service call.
     */
    suspend operator fun invoke(): BaseResponse<FollowInfoBean> {
        return try {
            HomeManager.service.getFollowInfo(
                HttpParamsUtils.getHttpParams(params)
            )
        } catch (e: Exception) {
            e.toErrorResponse()
        }
    }

    /**
     * HttpException keeps its own code() as the code string and its toString() as the message.
     * Other failures get a fixed code.
     */
    private fun Throwable.toErrorResponse(): BaseResponse<FollowInfoBean> {
        // ConnectException extends SocketException and MalformedJsonException extends IOException,
        // so both are tested before their parent types; moving them down would turn 1001 into 1005
        // and 1002 into 1003. SocketTimeoutException and UnknownHostException are not
        // SocketExceptions, but both are IOExceptions, so they must stay above the IOException
        // branch.
        return when (this) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> BaseResponse<FollowInfoBean>(
                false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + message, null
            )
            is ConnectException -> BaseResponse<FollowInfoBean>(
                false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null
            )
            is SSLException -> BaseResponse<FollowInfoBean>(
                false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null
            )
            is SocketException -> BaseResponse<FollowInfoBean>(
                false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null
            )
            is SocketTimeoutException -> BaseResponse<FollowInfoBean>(
                false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )
            is UnknownHostException -> BaseResponse<FollowInfoBean>(
                false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<FollowInfoBean>(
                false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null
            )
            is HttpException -> BaseResponse<FollowInfoBean>(
                false, code().toString(), null, toString(), null
            )
            else -> BaseResponse<FollowInfoBean>(
                false, "1000", null, message, null
            )
        }
    }
}
