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
import pa.r
import q4.p
import y4.e

// Any failure of the request is turned into an unsuccessful response with an error code.
suspend fun TopicListRequest(params: HashMap<String, String>): BaseResponse<List<TopicBean>> {
    // Exceptions from HttpParamsUtils.getHttpParams or from postTopicList end up here as a
    // response with isSuccess false. Errors fall outside catch (e: Exception) and still propagate.
    return try {
        HomeManager.getService()
            .postTopicList("https://live-gw.example/datalive/v1/h5/es/topics/getTopicList",HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // Keep subclasses above parents, since `when` takes the first match. ConnectException is a
        // SocketException, and SSLException, SocketTimeoutException and UnknownHostException are
        // IOExceptions. A null e.message makes the parse text end in ", null", while the final
        // branch passes that null on as msg.
        when (e) {
            is p,
            is JSONException,
            is ParseException,
            is y4.e
            -> BaseResponse<List<TopicBean>>(
                isSuccess = false, msgCode = "1002",
                msg = RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message
            )

            is ConnectException -> BaseResponse<List<TopicBean>>(
                isSuccess = false,
                msgCode = "1001",
                msg = RequestResponseCode.ERROR_CONNECT_MSG
            )

            is SSLException -> BaseResponse<List<TopicBean>>(
                isSuccess = false, msgCode = "1004",
                msg = RequestResponseCode.ERROR_SSL_MSG
            )

            is SocketException -> BaseResponse<List<TopicBean>>(
                false, "1005",
                msg = RequestResponseCode.ERROR_SOCKET_MSG
            )

            is SocketTimeoutException -> BaseResponse<List<TopicBean>>(
                isSuccess = false, msgCode = "1006",
                msg = RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG
            )

            is UnknownHostException -> BaseResponse<List<TopicBean>>(
                isSuccess = false, msgCode = "1007",
                msg = RequestResponseCode.ERROR_UNKNOWN_HOST_MSG
            )
            is IOException -> BaseResponse<List<TopicBean>>(
                isSuccess = false, msgCode = "1003",
                msg = RequestResponseCode.ERROR_IO_MSG
            )

            is r -> BaseResponse<List<TopicBean>>(
                isSuccess = false,
                msgCode = e.a().toString(),
                msg = e.toString()
            )
            else -> BaseResponse<List<TopicBean>>(
                isSuccess = false,
                msgCode = "1000",
                msg = e.message
            )
        }
    }
}
