/*
 * Asks the server through liveApi.scanAppCode for a MsgSettingBean response, after passing the
 * caller's map through HttpParamsUtils.getGeneralParams. Any exception, including one thrown while
 * building the parameters, is caught and classified into a failed BaseResponse<MsgSettingBean>
 * with a numeric string code. Callers therefore only ever receive a response object.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.utils.HttpParamsUtils
import retrofit2.HttpException
import com.google.gson.stream.MalformedJsonException
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

suspend fun requestMsgSettingCoroutine(map: HashMap<String, String>): BaseResponse<MsgSettingBean> {
    return try {
        val liveApi = TopicRepository.liveApi
        val ggParams: HashMap<String, String> = HttpParamsUtils.getGeneralParams(map)
        liveApi.scanAppCode(ggParams)
    } catch (e: Exception) {
        // Turn the failure into an unsuccessful response carrying an error code
        val baseResponse: BaseResponse<MsgSettingBean>
        // The val is declared without a value, and each branch assigns it exactly once. The else
        // branch makes the when exhaustive, which Kotlin needs in order to treat baseResponse as
        // definitely assigned when it is returned below.
        when (e) {
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                // e.message may be null, in which case the concatenation yields the parse text
                // followed by ", null".
                baseResponse = BaseResponse(
                    false,
                    "1002",
                    null,
                    RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message,
                    null
                )
            }

            is ConnectException -> {
                baseResponse = BaseResponse(
                    false,
                    "1001",
                    null,
                    RequestResponseCode.ERROR_CONNECT_MSG,
                    null
                )
            }

            is SSLException -> {
                baseResponse = BaseResponse(
                    false,
                    "1004",
                    null,
                    RequestResponseCode.ERROR_SSL_MSG,
                    null
                )
            }

            is SocketException -> {
                baseResponse = BaseResponse(
                    false,
                    "1005",
                    null,
                    RequestResponseCode.ERROR_SOCKET_MSG,
                    null
                )
            }

            is SocketTimeoutException -> {
                // SocketTimeoutException is not a SocketException, so this branch is still reached
                // even though it follows the socket branch.
                baseResponse = BaseResponse(
                    false,
                    "1006",
                    null,
                    RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                    null
                )
            }

            is UnknownHostException -> {
                baseResponse = BaseResponse(
                    false,
                    "1007",
                    null,
                    RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                    null
                )
            }

            is IOException -> {
                // Catch-all for the remaining I/O failures. It has to follow the more specific
                // IOException subclasses above, because when takes the first branch that matches.
                baseResponse = BaseResponse(
                    false,
                    "1003",
                    null,
                    RequestResponseCode.ERROR_IO_MSG,
                    null
                )
            }

            is HttpException -> {
                // HttpException is not an IOException, so the branch above does not shadow it. The
                // HTTP status code becomes the code string.
                baseResponse = BaseResponse(false, e.code().toString(), null, e.toString(), null)
            }

            else -> {
                // Anything unmatched gets "1000" together with the raw exception message, which
                // can be null.
                baseResponse = BaseResponse(
                    false,
                    "1000",
                    null,
                    e.message,
                    null
                )
            }
        }

        baseResponse
    }
}
