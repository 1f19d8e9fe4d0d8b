/*
 * Calls getSiteAttributeValueCache so that any Exception ends up as a returned BaseResponse
 * instead of being thrown. The params map first goes through HttpParamsUtils.getHttpParams, and
 * that result is passed to HomeManager.service. If either step throws, the catch block matches the
 * exception by type in a when whose branches are tried from top to bottom. Each branch builds a
 * response with false as its first argument, a code as its second and a message as its fourth.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.SiteAttributeValueCacheBean
import com.norvovia.utils.HttpParamsUtils
import retrofit2.HttpException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

/**
 * The try is an expression, so its value is what the function returns. On success that is the
 * service's own BaseResponse as is; on failure it is the response built by the matching when
 * branch.
 */
suspend fun siteAttributeCacheRequest(params: HashMap<String, String>): BaseResponse<SiteAttributeValueCacheBean> {
    // Branch order matters because some listed types are subclasses of others. ConnectException
    // extends SocketException, and SSLException, SocketException, SocketTimeoutException,
    // UnknownHostException and Gson's MalformedJsonException all extend IOException. A refused
    // connection therefore gets 1001; with the SocketException branch placed first it would get
    // 1005, and any of these placed below IOException would get 1003.
    return try {
        // Building the parameters sits inside the try, so an exception from getHttpParams is
        // converted exactly like one from the network call.
        val httpParams = HttpParamsUtils.getHttpParams(params)
        // If this throws HttpException with status 404, the code becomes "404". In the parse
        // branch a null ex.message is still interpolated, so the message ends with ", null".
        HomeManager.service.getSiteAttributeValueCache(httpParams)
    } catch (ex: Exception) {
        // Turn the failure into an unsuccessful response with an error code
        when (ex) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> BaseResponse(
                    false,
                    "1002",
                    null,
                    "${RequestResponseCode.ERROR_PARSE_MSG}, ${ex.message}",
                    null
            )
            is ConnectException ->
                BaseResponse(
                        false,
                        "1001",
                        null,
                        RequestResponseCode.ERROR_CONNECT_MSG,
                        null
                )
            is SSLException ->
                BaseResponse(
                        false,
                        "1004",
                        null,
                        RequestResponseCode.ERROR_SSL_MSG,
                        null
                )
            is SocketException ->
                BaseResponse(
                        false,
                        "1005",
                        null,
                        RequestResponseCode.ERROR_SOCKET_MSG,
                        null
                )
            is SocketTimeoutException ->
                BaseResponse(
                        false,
                        "1006",
                        null,
                        RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                        null
                )
            is UnknownHostException ->
                BaseResponse(
                        false,
                        "1007",
                        null,
                        RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                        null
                )
            is IOException ->
                BaseResponse(
                        false,
                        "1003",
                        null,
                        RequestResponseCode.ERROR_IO_MSG,
                        null
                )
            is HttpException ->
                BaseResponse(
                        false,
                        ex.code().toString(),
                        null,
                        ex.toString(),
                        null
                )
            else ->
                BaseResponse(
                        false,
                        "1000",
                        null,
                        ex.message,
                        null
                )
        }
    }
}
