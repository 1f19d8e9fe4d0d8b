/*
 * Wraps the getShowTpIds call in the same convert-failures-to-responses pattern, with one extra
 * first branch for cancellation. The params map is passed through HttpParamsUtils.getHttpParams
 * and then to HomeManager.service, both inside one try. A caught exception is matched by type from
 * top to bottom. A successful call returns the service's own BaseResponse, while a failure returns
 * a new one built in the catch block, with its data positions set to null.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.utils.HttpParamsUtils
import retrofit2.HttpException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import java.util.concurrent.CancellationException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

/**
 * Fetches a string list through getShowTpIds. Coroutine cancellation is rethrown; no other Exception
 * escapes: every other failure becomes a BaseResponse whose first argument is false, with code 1000
 * to 1007 or the code from ex.code().
 */
suspend fun stringListRequest2(params: HashMap<String, String>): BaseResponse<List<String>> {
    // java.util.concurrent.CancellationException is the class that kotlinx.coroutines'
    // CancellationException aliases on the JVM. It is not a subtype of any other listed type, so
    // without its branch a cancelled coroutine would get a code 1000 response and keep running
    // instead of stopping.
    return try {
        // Parameter building is inside the try, so a failure there is converted like a network
        // failure, and a cancellation there is still rethrown.
        val httpParams = HttpParamsUtils.getHttpParams(params)
        // Later branches rely on order. ConnectException, a SocketException, must precede the
        // SocketException branch to keep 1001. SSL, timeout, unknown-host and Gson malformed-JSON
        // exceptions are IOExceptions and must precede the IOException branch, or they would all
        // get 1003. An HttpException with status 401, for example, yields code "401" and its
        // toString() as the message.
        HomeManager.service.getShowTpIds(httpParams)
    } catch (ex: Exception) {
        // Turn the failure into an unsuccessful response with an error code
        when (ex) {
            is CancellationException -> throw ex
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
