/*
 * Requests site-info module data from HomeManager.service.getSiteInfoModuleData and returns its
 * BaseResponse<SiteInfoModuleBean> as is on success. Any Exception, whether from
 * HttpParamsUtils.getHttpParams or from the service call, is turned into a BaseResponse with false
 * as its first argument and a code and message chosen by the exception type. It uses the same
 * table as the other request functions here.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.SiteInfoModuleBean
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
suspend fun SiteInfoRequest2(
    params: HashMap<String, String>
): BaseResponse<SiteInfoModuleBean> {
    // Only Exception and its subclasses are caught; an Error thrown during the call still reaches
    // the caller.
    return try {
        // The service result is returned without being inspected, so a response the server itself
        // marks as unsuccessful passes through unchanged.
        HomeManager.service
            .getSiteInfoModuleData(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // The first matching branch wins. ConnectException is a SocketException and must stay
        // above it to keep code 1001. SSLException, SocketTimeoutException and
        // UnknownHostException are IOExceptions and must stay above the IOException branch. For
        // example, an UnknownHostException yields "1007" with ERROR_UNKNOWN_HOST_MSG rather than
        // "1003".
        when (e) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException
            -> BaseResponse<SiteInfoModuleBean>(
                false, "1002", null,
                RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null
            )

            is ConnectException -> BaseResponse<SiteInfoModuleBean>(
                false,
                "1001", null,
                RequestResponseCode.ERROR_CONNECT_MSG, null
            )

            is SSLException -> BaseResponse<SiteInfoModuleBean>(
                false, "1004", null,
                RequestResponseCode.ERROR_SSL_MSG, null
            )

            is SocketException -> BaseResponse<SiteInfoModuleBean>(
                false, "1005", null,
                RequestResponseCode.ERROR_SOCKET_MSG, null
            )

            is SocketTimeoutException -> BaseResponse<SiteInfoModuleBean>(
                false, "1006", null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )

            is UnknownHostException -> BaseResponse<SiteInfoModuleBean>(
                false, "1007", null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse<SiteInfoModuleBean>(
                false, "1003", null,
                RequestResponseCode.ERROR_IO_MSG, null
            )

            is HttpException -> BaseResponse<SiteInfoModuleBean>(
                false,
                e.code().toString(), null,
                e.toString(), null
            )
            else -> BaseResponse<SiteInfoModuleBean>(
                false,
                "1000", null,
                e.message, null
            )
        }
    }
}
