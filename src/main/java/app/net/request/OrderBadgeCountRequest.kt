/*
 * Fetches order badge counts for one zbid and the current calendar year from an endpoint under
 * MineManager.billBaseUrl. The parameters pass through HttpParamsUtils before the call. Any
 * exception is turned into an unsuccessful BaseResponse with a fixed code, in the same order used
 * by the other request classes in this package.
 */
package app.net.request

import android.net.ParseException
import app.net.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.MineOrderBadgeBean
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException
import com.google.gson.JsonParseException

class OrderBadgeCountRequest {

    /**
     * zbid is sent as given; an empty or blank value is not rejected here.
     */
    suspend fun request(zbid: String): BaseResponse<MineOrderBadgeBean> {
        try {
            // The URL is made by appending the endpoint path to billBaseUrl, so a base ending in a
            // slash would give a doubled slash. dtYear comes from Calendar.getInstance(), which
            // uses the device's default time zone. Around the turn of the year, the year sent
            // therefore follows the device clock.
            return MineManager.service.getOrderListCount(
                MineManager.billBaseUrl + "/api/UserOrder/GetOrderListCount",
                HttpParamsUtils.getHttpParams(hashMapOf(
                    "dtYear" to Calendar.getInstance()[Calendar.YEAR].toString(),
                    "zbid" to zbid
                ))
            )
        } catch (e: Exception) {
            // Turn the failure into an unsuccessful response with a fixed error code
            return when (e) {
                is JsonParseException,
                is JSONException,
                is ParseException,
                is com.google.gson.stream.MalformedJsonException ->
                    BaseResponse(false, "1002", null, "${RequestResponseCode.ERROR_PARSE_MSG}, ${e.message}", null)
                is ConnectException -> BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
                is SSLException -> BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
                is SocketException -> BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
                is SocketTimeoutException -> BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
                is UnknownHostException -> BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
                is IOException -> BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
                is HttpException -> BaseResponse(false, e.code().toString(), null, e.toString(), null)
                else -> BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
