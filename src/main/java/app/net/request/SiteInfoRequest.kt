/*
 * Requests a SiteInfoBean through getSiteInfo and hands back a BaseResponse for the outcome
 * whether or not an Exception occurs. Control goes from HttpParamsUtils.getHttpParams to
 * HomeManager.service inside a try. Any Exception thrown on that path reaches a when that maps its
 * type to a code and a message. Only the service result carries data, because the failure
 * responses built here pass null in both their third and fifth arguments.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.SiteInfoBean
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
 * The second argument holds the code as a string, such as "1006" for a SocketTimeoutException, and
 * the fourth holds the message. Four parse-related types share code 1002, and that is the only
 * fixed-code branch that appends ex.message to its constant.
 */
suspend fun siteInfoRequest(params: HashMap<String, String>): BaseResponse<SiteInfoBean> {
    // In the HttpException branch the code is ex.code() as text and the message is ex.toString(), not ex.message,
    // so neither comes from a fixed constant. Any unlisted Exception gets code 1000 with its own
    // message.
    return try {
        // Conversion of the params map happens inside the try, so if it fails the same type
        // mapping applies as for a network failure.
        val httpParams = HttpParamsUtils.getHttpParams(params)
        // Matching is top to bottom, and subclasses must come before their supertypes.
        // ConnectException extends SocketException, so a refused connection gives 1001 only
        // because its branch is listed first. MalformedJsonException from Gson extends
        // IOException, so it lands on 1002 rather than 1003 only because the parse branch comes
        // before the IOException branch.
        HomeManager.service.getSiteInfo(httpParams)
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
