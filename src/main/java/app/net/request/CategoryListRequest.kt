/*
 * Fetches the topic category list through HomeManager.service.getTopicCategory, passing the
 * caller's map through HttpParamsUtils.getHttpParams first, and returns the service's BaseResponse
 * unchanged when the call completes. When any Exception is thrown, the catch block picks a code
 * string and a message by the exception's type and builds a BaseResponse with false as its first
 * argument. Either way the function returns a BaseResponse<List<CategoryBean>> and does not
 * rethrow Exceptions.
 */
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
import retrofit2.HttpException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

// Any failure of the request is turned into an unsuccessful response with an error code.
suspend fun CategoryListRequest(params: HashMap<String, String>): BaseResponse<List<CategoryBean>> {
    // The try is an expression whose value is either the service's response or the BaseResponse
    // built by the chosen branch, and both have the same type, so a single return covers success
    // and failure.
    return try {
        // getHttpParams runs inside the try, so an exception from building the parameters is
        // mapped the same way as one from the network call. Gson's MalformedJsonException is an
        // IOException, so it gets code 1002 only because the parse branch is checked before the
        // IOException branch.
        HomeManager.service
            .getTopicCategory(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // Subtypes are listed before their supertypes because only the first match applies.
        // ConnectException extends SocketException, and the SSL, timeout and unknown-host
        // exceptions all extend IOException. The HttpException branch takes its code from e.code() rather than a
        // fixed value.
        when (e) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException
            -> BaseResponse<List<CategoryBean>>(
                false, "1002", null,
                RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null
            )

            is ConnectException -> BaseResponse<List<CategoryBean>>(
                false,
                "1001", null,
                RequestResponseCode.ERROR_CONNECT_MSG, null
            )

            is SSLException -> BaseResponse<List<CategoryBean>>(
                false, "1004", null,
                RequestResponseCode.ERROR_SSL_MSG, null
            )

            is SocketException -> BaseResponse<List<CategoryBean>>(
                false, "1005", null,
                RequestResponseCode.ERROR_SOCKET_MSG, null
            )

            is SocketTimeoutException -> BaseResponse<List<CategoryBean>>(
                false, "1006", null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )

            is UnknownHostException -> BaseResponse<List<CategoryBean>>(
                false, "1007", null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<List<CategoryBean>>(
                false, "1003", null,
                RequestResponseCode.ERROR_IO_MSG, null
            )

            is HttpException -> BaseResponse<List<CategoryBean>>(
                false,
                e.code().toString(), null,
                e.toString(), null
            )
            else -> BaseResponse<List<CategoryBean>>(
                false,
                "1000", null,
                e.message, null
            )
        }
    }
}
