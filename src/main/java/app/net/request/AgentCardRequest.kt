/*
 * Calls getAgentCard on MineManager's service for an agent user and a zbId, and turns any
 * Exception into a failed BaseResponse instead of letting it reach the caller. agentCardRequest
 * builds a string map and runs it through HttpParamsUtils.getHttpParams before the call. The
 * file-private errorResponse then picks an error code and message based on the exception's type.
 * Because errorResponse is private at top level, only this file can see it, so the same-named
 * helpers in the other request files of this package do not clash.
 */
package app.net.request

import android.net.ParseException
import app.net.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.AgentCardResponseBean
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import org.json.JSONException
import com.google.gson.JsonParseException

/**
 * Any Exception raised while building the parameters or during the suspended service call comes
 * back as a response whose first argument is false.
 */
suspend fun agentCardRequest(agentUserId: String, zbId: String): BaseResponse<AgentCardResponseBean> {
    return try {
        val service = MineManager.service
        val map = hashMapOf<String, String>("agentUserId" to agentUserId, "zbId" to zbId)
        // The raw two-entry map is not sent as is; the service receives whatever getHttpParams
        // builds from it.
        val httpParams = HttpParamsUtils.getHttpParams(map)
        service.getAgentCard(httpParams)
    } catch (ex: Exception) {
        errorResponse(ex)
    }
}

// Maps a failed request to a failed response with an error code and message.
private fun <T> errorResponse(e: Exception): BaseResponse<T> {
    // This check runs before the when because MalformedJsonException is an IOException and would
    // otherwise fall into the IOException branch with 1003. Here it gets 1002, and its message is
    // appended after a comma; a null message is appended as the text null.
    if (e is JsonParseException || e is JSONException || e is ParseException || e is com.google.gson.stream.MalformedJsonException) {
        return BaseResponse<T>(
            false,
            "1002",
            null,
            RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message,
            null
        )
    }
    // The first matching branch wins, so the order matters. ConnectException is a SocketException
    // and must come before that branch to get 1001. SSLException, SocketTimeoutException and
    // UnknownHostException are IOExceptions and must come before the IOException branch to keep
    // 1004, 1006 and 1007.
    when (e) {
        is ConnectException -> return BaseResponse<T>(
            false,
            "1001",
            null,
            RequestResponseCode.ERROR_CONNECT_MSG,
            null
        )

        is javax.net.ssl.SSLException -> {
            return BaseResponse<T>(
                false,
                "1004",
                null,
                RequestResponseCode.ERROR_SSL_MSG,
                null
            )
        }

        is java.net.SocketException -> {
            return BaseResponse<T>(
                false,
                "1005",
                null,
                RequestResponseCode.ERROR_SOCKET_MSG,
                null
            )
        }

        is java.net.SocketTimeoutException -> {
            return BaseResponse<T>(
                false,
                "1006",
                null,
                RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
                null
            )
        }

        is java.net.UnknownHostException -> {
            return BaseResponse<T>(
                false,
                "1007",
                null,
                RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
                null
            )
        }

        is IOException -> {
            return BaseResponse<T>(
                false,
                "1003",
                null,
                RequestResponseCode.ERROR_IO_MSG,
                null
            )
        }

        is retrofit2.HttpException -> return BaseResponse<T>(
            false,
            e.code().toString(),
            null,
            e.toString(),
            null
        )

        else -> return BaseResponse<T>(false, "1000", null, e.message, null)
    }
}
