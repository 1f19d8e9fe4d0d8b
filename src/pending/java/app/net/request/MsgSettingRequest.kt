/*
 * Saves message settings by wrapping a caller-supplied JSON string in a request body and sending
 * it through saveMsgSetting. The string is passed on as given, with no checks here. Every caught
 * Exception, including any raised while building the body, is mapped to a failed
 * BaseResponse<MsgSettingBean> with a fixed code.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException

internal suspend fun msgSettingRequest(json:String): BaseResponse<MsgSettingBean> {
    return try {
        val repo = TopicRepository.liveApi;
        // toMediaTypeOrNull returns null for a string it cannot parse, but this constant is
        // well-formed, so the body is tagged as UTF-8 JSON.
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        // toRequestBody encodes the string using the charset of the given media type, here UTF-8.
        val requestBody = json.toRequestBody(mediaType)
        return repo.saveMsgSetting(requestBody);
    }catch (e:Exception){
        when(e){
            is com.google.gson.JsonParseException,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException -> {
                // Gson's MalformedJsonException is an IOException, so listing it ahead of the
                // IOException branch keeps it reported as parse error 1002 rather than I/O error
                // 1003.
                BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null)
            }
            is ConnectException -> BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            is SSLException -> BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            is SocketException -> BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            is SocketTimeoutException -> BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            is UnknownHostException -> BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            is IOException -> BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            is retrofit2.HttpException -> {
                BaseResponse(false, e.code().toString(), null, e.toString(), null)
            }
            else -> {
                BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
