/*
 * Posts the params to the channel-list endpoint under the given base URL and returns the service's
 * BaseResponse as is. If anything in the call throws an Exception, invoke() catches it and
 * toErrorResponse() builds a failed response locally, so callers branch on the response's code
 * string rather than on exceptions. Each call rebuilds the URL and the request params, and the
 * instance keeps no other state.
 */
package app.net.request

import android.net.ParseException

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.ChannelBean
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
 * 频道列表
 */
class ChannelListRequest(
    private val baseUrl: String?,
    private val params: HashMap<String, String>
) {
    /**
     * As an operator invoke, an instance is called like a function, for example
     * ChannelListRequest(url, params)(), and must run inside a coroutine.
     */
    suspend operator fun invoke(): BaseResponse<List<ChannelBean>> {
        return try {
            // trimEnd drops every trailing slash, so "host/" and "host//" both give
            // "host/liveajax/GetChannelList". A null baseUrl gives the path
            // "/liveajax/GetChannelList".
            HomeManager.service.postChannelList(
                baseUrl?.trimEnd('/').orEmpty() + "/liveajax/GetChannelList", HttpParamsUtils.getHttpParams(params)
            )
        } catch (e: Exception) {
            e.toErrorResponse()
        }
    }

    /**
     * The when is tested top to bottom, so order sets the code. ConnectException is a
     * SocketException and would get 1005 if placed lower. MalformedJsonException is an
     * IOException, so it is tested first to get 1002 instead of 1003. In the 1002 branch a null
     * message is concatenated as the text null, while the 1000 branch passes message through and
     * may pass null.
     */
    private fun Throwable.toErrorResponse(): BaseResponse<List<ChannelBean>> {
        return when (this) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> BaseResponse<List<ChannelBean>>(
                false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + message, null
            )
            is ConnectException -> BaseResponse<List<ChannelBean>>(
                false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null
            )
            is SSLException -> BaseResponse<List<ChannelBean>>(
                false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null
            )
            is SocketException -> BaseResponse<List<ChannelBean>>(
                false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null
            )
            is SocketTimeoutException -> BaseResponse<List<ChannelBean>>(
                false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )
            is UnknownHostException -> BaseResponse<List<ChannelBean>>(
                false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<List<ChannelBean>>(
                false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null
            )
            is HttpException -> BaseResponse<List<ChannelBean>>(
                false, code().toString(), null, toString(), null
            )
            else -> BaseResponse<List<ChannelBean>>(
                false, "1000", null, message, null
            )
        }
    }
}
