/*
 * Requests the parameter data for a zbId and returns it as an untyped JsonElement inside a
 * BaseResponse, leaving field access to the caller. A one-entry map holding zbId is first passed
 * through HttpParamsUtils.getHttpParams, and that result goes to
 * MineManager.service.getZbIdParams. Coroutine cancellation is rethrown unchanged. Every other
 * exception becomes a failed response through the file-private errorResponse, whose code depends
 * on the exception's type.
 */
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
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONException
import retrofit2.HttpException
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import app.net.request.MineManager
import com.google.gson.stream.MalformedJsonException

/**
 * Failures are returned, not thrown. Any Exception from building the params or from the service
 * call, other than a cancellation, becomes a failed BaseResponse built by errorResponse.
 */
suspend fun zbIdParamsRequest(
    zbId: String
): BaseResponse<JsonElement> {
    return try {
        // The body stays a JsonElement, so this layer maps it to no bean and callers must read the
        // fields themselves.
        MineManager.service.getZbIdParams(
            HttpParamsUtils.getHttpParams(
                hashMapOf(
                    Pair("zbId", zbId)
                )
            )
        )
    } catch (c: CancellationException) {
        // The kotlin.coroutines CancellationException aliases the JDK type, so this clause catches
        // coroutine cancellation and lets it propagate. It must stay ahead of the general catch,
        // or cancellation would be turned into a "1000" response.
        throw c
    } catch (e: Exception) {
        // Only Exception subclasses reach here; Errors are not caught and still propagate.
        errorResponse(e)
    }
}

/**
 * Returns a BaseResponse whose first argument is false and whose third and fifth are null, so a
 * failure carries only a code string and a message.
 */
private fun <T> errorResponse(e: Exception): BaseResponse<T> {
    // Order decides the code whenever types overlap. MalformedJsonException is an IOException but
    // sits in the first branch, so it yields "1002" rather than "1003". An UnknownHostException
    // passes over the SocketException branch and gets "1007". An HttpException reports its own
    // status, so a 401 reply gives "401". Anything unmatched gets "1000" with its message, which
    // may be null.
    return when (e) {
        is JsonParseException, is JSONException, is ParseException, is com.google.gson.stream.MalformedJsonException -> {
            //如果是解析异常错误
            return BaseResponse(
                false,
                "1002",
                null,
                RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message,
                null
            )
        }

        is ConnectException -> {
            //如果是连接异常错误
            return BaseResponse(
                false,
                "1001",
                null,
                RequestResponseCode.ERROR_CONNECT_MSG,
                null
            )
        }

        is SSLException -> {
            //如果是安全证书异常错误
            return BaseResponse(
                false,
                "1004",
                null,
                RequestResponseCode.ERROR_SSL_MSG,
                null
            )
        }

        is SocketException -> {
            //如果是socket异常错误
            return BaseResponse(
                false,
                "1005",
                null,
                RequestResponseCode.ERROR_SOCKET_MSG,
                null
            )
        }

        is SocketTimeoutException -> {
            //如果是socket连接超时错误
            return BaseResponse(
                false,
                "1006",
                null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                null
            )
        }

        is UnknownHostException -> {
            //如果是未知的主机名，无法解析域名
            return BaseResponse(
                false,
                "1007",
                null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                null
            )
        }

        is IOException -> {
            //如果是I/O错误
            return BaseResponse(
                false,
                "1003",
                null,
                RequestResponseCode.ERROR_IO_MSG,
                null
            )
        }

        is HttpException -> {
            //如果是接口异常错误
            return BaseResponse(
                false,
                e.code().toString(),
                null,
                e.toString(),
                null
            )
        }

        else -> {
            //如果是其他未处理异常错误
            return BaseResponse(
                false,
                "1000",
                null,
                e.message,
                null
            )
        }
    }
}
