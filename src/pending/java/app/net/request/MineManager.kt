package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import retrofit2.HttpException as r
import com.google.gson.Gson as f
import com.google.gson.JsonElement as l
import com.google.gson.JsonParseException as p

/**
 * Each call catches any Exception and returns an unsuccessful BaseResponse through errorResponse,
 * so callers never see a thrown failure.
 */
object MineManager {

    suspend fun getZbType(zbId: String): BaseResponse<l> {
        return try {
            val httpParams = HttpParamsUtils.getHttpParams(HashMap<String, String>().apply {
                this["zbId"] = zbId
                this["type"] = "1"
            })
            getService().getZbType(httpParams)
        } catch (e: Exception) {
            errorResponse(e)
        }
    }

    suspend fun getLiveDraw(liveId: String): BaseResponse<l> {
        return try {
            val httpParams = HttpParamsUtils.getHttpParams(HashMap<String, String>().apply {
                this["liveId"] = liveId
                this["fromType"] = "drawcenter"
            })
            getService().getLiveDraw(httpParams)
        } catch (e: Exception) {
            errorResponse(e)
        }
    }

    suspend fun getZbId(zbId: String): BaseResponse<l> {
        return try {
            val httpParams = HttpParamsUtils.getHttpParams(HashMap<String, String>().apply {
                // The key is sent as written, "zbid", unlike "zbId" in getZbType.
                this["zbid"] = zbId
            })
            getService().getZbId(httpParams)
        } catch (e: Exception) {
            errorResponse(e)
        }
    }

    suspend fun postJsonBody(key: String, list: List<Any>): BaseResponse<Map<String, String>> {
        return try {
            // The body is built from a map holding only the given key, with the list as its value.
            val zbIdsDbs = mutableMapOf<String, List<Any>>()
            zbIdsDbs[key] = list
            val json = f().toJson(zbIdsDbs)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            getService().postJsonBody(body)
        } catch (e: Exception) {
            errorResponse(e)
        }
    }

    // Maps a failed request to an unsuccessful response carrying a local error code
    private fun <T> errorResponse(e: Throwable): BaseResponse<T> {

        // ConnectException is a subclass of SocketException, so its branch must come before the
        // SocketException branch or it would get code 1005.
        return when (e) {
            is p,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException ->
                BaseResponse(
                    false, "1002", null
                    , RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null
                )

            is ConnectException -> BaseResponse(
                false, "1001", null,
                RequestResponseCode.ERROR_CONNECT_MSG, null
            )

            is SSLException -> {
                BaseResponse(
                    false, "1004", null,
                    RequestResponseCode.ERROR_SSL_MSG, null
                )
            }
            is SocketException -> BaseResponse(
                false, "1005", null,
                RequestResponseCode.ERROR_SOCKET_MSG, null
            )
            is SocketTimeoutException -> BaseResponse(
                false, "1006", null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null
            )
            is UnknownHostException -> BaseResponse(
                false, "1007", null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null
            )
            is IOException -> BaseResponse(
                false, "1003", null,
                RequestResponseCode.ERROR_IO_MSG, null
            )
            is r -> BaseResponse(
                false,
                e.code().toString(), null,
                e.toString(), null
            )
            else -> BaseResponse(
                false, "1000", null,
                e.message, null
            )

        }
    }
}
