/*
 * Asks the service for the gray status of a zbId and returns a BaseResponse for both success and
 * failure. zbIdGrayStatusRequest makes a single call to MineManager.service.getZbIdGrayStatus with
 * a one-entry map. Coroutine cancellation is rethrown unchanged. Any other Exception goes to the
 * file-private errorResponse, which chooses a code string and message by exception type.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.AgentCenterGrayStatusBean
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException
import com.google.gson.JsonParseException
import app.net.request.MineManager
import com.google.gson.stream.MalformedJsonException

/**
 * Makes exactly one service call, with no retry, and suspends until it completes or fails.
 */
suspend fun zbIdGrayStatusRequest(
    zbId: String
): BaseResponse<AgentCenterGrayStatusBean> {
    // Failures are returned, not thrown. Every Exception from the call except cancellation becomes
    // a BaseResponse built by errorResponse.
    return try {
        // Unlike the other requests in this package, the map holding only zbId goes to the service
        // directly, without passing through HttpParamsUtils.
        MineManager.service.getZbIdGrayStatus(
            hashMapOf(
                Pair("zbId", zbId)
            )
        )
    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so this clause must come before the
        // general one; without it a cancelled caller would get a "1000" failure response instead
        // of stopping.
        throw e
    } catch (e: Exception) {
        // Only Exception subclasses reach here; Errors such as OutOfMemoryError still propagate to
        // the caller.
        errorResponse(e)
    }
}

/**
 * Private to this file, so the same-named helpers in the package's other request files do not
 * clash with it.
 */
private fun <T> errorResponse(e: Exception): BaseResponse<T> {
    // Checks run top to bottom and the first match wins. SocketTimeoutException is not a
    // SocketException, so a timeout skips the 1005 branch and gets "1006". ConnectException is a
    // SocketException, so it has to be tested first to get "1001" rather than "1005". Any
    // IOException not matched earlier falls to "1003". An HttpException carries the server status,
    // for example "500". The else branch uses e.message, which may be null.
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
