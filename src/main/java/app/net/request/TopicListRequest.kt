/*
 * Posts a topic-list query through HomeManager.service.postTopicList, passing a full endpoint URL
 * as the first argument, and returns the BaseResponse<List<TopicBean>> it produces. Failures
 * follow the same exception-to-code mapping as the other request functions. They end in a
 * BaseResponse with false as its first argument instead of a thrown exception.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.TopicBean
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
suspend fun TopicListRequest(params: HashMap<String, String>): BaseResponse<List<TopicBean>> {
    // The try body and every catch branch produce the same BaseResponse type, so the value of the
    // whole expression is returned directly.
    return try {
        // The endpoint is a string literal, so changing the host or path means editing this call.
        // The parameter map still goes through HttpParamsUtils.getHttpParams, inside the try.
        HomeManager.service
            .postTopicList("https://live-gw.example/datalive/v1/h5/es/topics/getTopicList",HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // Gson's MalformedJsonException extends IOException, so it receives the parse code 1002
        // only because that branch is checked before IOException. SocketTimeoutException is not a
        // SocketException, so it passes the socket branch and yields "1006".
        when (e) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException
            -> BaseResponse<List<TopicBean>>(
                false, "1002", null,
                RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null
            )

            is ConnectException -> BaseResponse<List<TopicBean>>(
                false,
                "1001", null,
                RequestResponseCode.ERROR_CONNECT_MSG, null
            )

            is SSLException -> BaseResponse<List<TopicBean>>(
                false, "1004", null,
                RequestResponseCode.ERROR_SSL_MSG, null
            )

            is SocketException -> BaseResponse<List<TopicBean>>(
                false, "1005", null,
                RequestResponseCode.ERROR_SOCKET_MSG, null
            )

            is SocketTimeoutException -> BaseResponse<List<TopicBean>>(
                false, "1006", null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )

            is UnknownHostException -> BaseResponse<List<TopicBean>>(
                false, "1007", null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<List<TopicBean>>(
                false, "1003", null,
                RequestResponseCode.ERROR_IO_MSG, null
            )

            is HttpException -> BaseResponse<List<TopicBean>>(
                false,
                e.code().toString(), null,
                e.toString(), null
            )
            else -> BaseResponse<List<TopicBean>>(
                false,
                "1000", null,
                e.message, null
            )
        }
    }
}
