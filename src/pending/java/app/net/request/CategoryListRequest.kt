package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.CategoryBean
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
suspend fun CategoryListRequest(params: HashMap<String, String>): BaseResponse<List<CategoryBean>> {
    // Any Exception from parameter building or the service call yields a response with isSuccess
    // false instead of a throw. An Error is not caught and still reaches the caller.
    return try {
        HomeManager.getService()
            .getTopicCategory(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // Subtypes are listed before their supertypes because only the first match applies.
        // ConnectException extends SocketException, and the SSL, timeout and unknown-host
        // exceptions all extend IOException. The r branch takes its code from e.a() rather than a
        // fixed value.
        when (e) {
            is p,
            is JSONException,
            is ParseException,
            is y4.e
            -> BaseResponse<List<CategoryBean>>(
                isSuccess = false, msgCode = "1002",
                msg = RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message
            )

            is ConnectException -> BaseResponse<List<CategoryBean>>(
                isSuccess = false,
                msgCode = "1001",
                msg = RequestResponseCode.ERROR_CONNECT_MSG
            )

            is SSLException -> BaseResponse<List<CategoryBean>>(
                isSuccess = false, msgCode = "1004",
                msg = RequestResponseCode.ERROR_SSL_MSG
            )

            is SocketException -> BaseResponse<List<CategoryBean>>(
                false, "1005",
                msg = RequestResponseCode.ERROR_SOCKET_MSG
            )

            is SocketTimeoutException -> BaseResponse<List<CategoryBean>>(
                isSuccess = false, msgCode = "1006",
                msg = RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG
            )

            is UnknownHostException -> BaseResponse<List<CategoryBean>>(
                isSuccess = false, msgCode = "1007",
                msg = RequestResponseCode.ERROR_UNKNOWN_HOST_MSG
            )
            is IOException -> BaseResponse<List<CategoryBean>>(
                isSuccess = false, msgCode = "1003",
                msg = RequestResponseCode.ERROR_IO_MSG
            )

            is r -> BaseResponse<List<CategoryBean>>(
                isSuccess = false,
                msgCode = e.a().toString(),
                msg = e.toString()
            )
            else -> BaseResponse<List<CategoryBean>>(
                isSuccess = false,
                msgCode = "1000",
                msg = e.message
            )
        }
    }
}
