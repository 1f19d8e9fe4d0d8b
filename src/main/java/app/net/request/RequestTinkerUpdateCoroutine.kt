/*
 * Asks the server whether a hotfix exists for this app by sending the package name and a fixed
 * baseVersion to liveApi.checkHotfixVersion. The map is built locally rather than passed through
 * HttpParamsUtils. Every exception, including one from reading the context, comes back as a failed
 * BaseResponse<TinkerUpdateInfo>.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.TinkerUpdateInfo
import appcontext.AppContextHolder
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

suspend fun requestTinkerUpdateCoroutine(): BaseResponse<TinkerUpdateInfo> {
    return try {
        val liveApi = TopicRepository.liveApi
        // mutableMapOf keeps insertion order, so packageName precedes baseVersion in the map
        // handed to the API.
        val map: MutableMap<String, String> = mutableMapOf()
        map["packageName"] = AppContextHolder.getContext().packageName
        // This is a literal, so the reported version never changes at runtime; changing it means
        // editing this line.
        map["baseVersion"] = "26.09.01.094908"
        liveApi.checkHotfixVersion(map)
    } catch (e: Exception) {
        // Turn the failure into an unsuccessful response carrying an error code
        when (e) {
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> {
                // MalformedJsonException is an IOException too; it lands here only because this
                // branch comes before the IOException one.
                BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null)
            }

            is ConnectException -> {
                BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            }

            is SSLException -> {
                BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            }

            is SocketException -> {
                BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            }

            is SocketTimeoutException -> {
                BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            }

            is UnknownHostException -> {
                BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            }

            is IOException -> {
                BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            }

            is HttpException -> {
                // The status code of the HTTP reply, such as 500, becomes the code string "500",
                // and the exception's toString text becomes the message.
                BaseResponse(false, e.code().toString(), null, e.toString(), null)
            }

            else -> {
                BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
