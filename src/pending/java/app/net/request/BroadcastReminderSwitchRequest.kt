/*
 * Sends the caller's parameter map to the broadcast-reminder-switch endpoint and returns its
 * BaseResponse. If the call throws, it returns a failure BaseResponse built from the exception's
 * type instead.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.BroadcastReminderSwitchBean
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

/**
 * map is handed on as it is, so the caller supplies every key and value; this function adds none
 * and reads none.
 */
suspend fun requestBroadcastReminderSwitch(map: HashMap<String,String>): BaseResponse<BroadcastReminderSwitchBean>{
    return  try {
        AppManager.liveApi.getBroadcastReminderSwitch(map)
    } catch (e: Exception) {
        // Network failures give fixed codes with only a preset message from RequestResponseCode,
        // so the exception's own text is dropped in these branches. A timeout, for instance,
        // returns "1006" with ERROR_SOCKET_TIMEOUT_MSG.
        when (e) {
            is com.google.gson.JsonParseException, is JSONException, is ParseException, is com.google.gson.stream.MalformedJsonException -> BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG+", "+e.message, null)
            is ConnectException -> BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            is SSLException -> BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            is SocketException -> BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            is SocketTimeoutException -> BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            is UnknownHostException -> BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            is IOException -> BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            is retrofit2.HttpException -> BaseResponse(false, e.code().toString(), null, e.toString(), null)
            else -> BaseResponse(false, "1000", null, e.message, null)
        }
    }
}
