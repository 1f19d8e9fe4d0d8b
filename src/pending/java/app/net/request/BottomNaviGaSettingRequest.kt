package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

/**
 * Wraps zbid in a one-entry map under the key "zbid". Failures come back with success false
 * instead of propagating.
 */
suspend fun requestBottomNavigaSetting(zbid:String):BaseResponse<BottomNaviGaSettingBean>{
    return  try {
        AppManager.liveApi.getBottomNavigaSetting(mapOf("zbid" to zbid))
    } catch (e: Exception) {
        // Parse errors keep e.message after the fixed text, as ERROR_PARSE_MSG + ", " + message.
        // pa.r keeps its own code from a(), and anything unmatched falls to "1000".
        when (e) {
            is q4.p, is JSONException, is ParseException, is y4.e -> BaseResponse(false, "1002", message = RequestResponseCode.ERROR_PARSE_MSG+", "+e.message)
            is ConnectException -> BaseResponse(false, "1001", message = RequestResponseCode.ERROR_CONNECT_MSG)
            is SSLException -> BaseResponse(false, "1004", message = RequestResponseCode.ERROR_SSL_MSG)
            is SocketException -> BaseResponse(false, "1005", message = RequestResponseCode.ERROR_SOCKET_MSG)
            is SocketTimeoutException -> BaseResponse(false, "1006", message = RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG)
            is UnknownHostException -> BaseResponse(false, "1007", message = RequestResponseCode.ERROR_UNKNOWN_HOST_MSG)
            is IOException -> BaseResponse(false, "1003", message = RequestResponseCode.ERROR_IO_MSG)
            is pa.r -> BaseResponse(false, errorCode = e.a().toString(), message = e.toString())
            else -> BaseResponse(false, "1000", message = e.message)
        }
    }
}
