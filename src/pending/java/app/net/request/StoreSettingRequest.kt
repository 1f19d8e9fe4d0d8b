package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.StoreSettingBean
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import pa.r
import q4.p
import y4.e

// Any failure of the request is turned into an unsuccessful response with an error code.
suspend fun StoreSettingRequest(params: HashMap<String, String>): BaseResponse<StoreSettingBean> {
    // Failures from building the params or from the call itself come back as a response with
    // isSuccess false. This does not apply to an Error, which is not an Exception and still
    // propagates.
    return try {
        HomeManager.getService().getStoreSetting(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // Order is significant because `when` stops at the first type that fits. Moving
        // SocketException above ConnectException, or IOException above SSL, timeout or
        // unknown-host, would give those cases the parent's code instead. Codes 1000 to 1007 are
        // fixed, except for type r.
        when (e) {
            is p,
            is JSONException,
            is ParseException,
            is y4.e
            -> BaseResponse<StoreSettingBean>(
                isSuccess = false, msgCode = "1002",
                msg = RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message
            )

            is ConnectException -> BaseResponse<StoreSettingBean>(
                isSuccess = false,
                msgCode = "1001",
                msg = RequestResponseCode.ERROR_CONNECT_MSG
            )

            is SSLException -> BaseResponse<StoreSettingBean>(
                isSuccess = false, msgCode = "1004",
                msg = RequestResponseCode.ERROR_SSL_MSG
            )

            is SocketException -> BaseResponse<StoreSettingBean>(
                false, "1005",
                msg = RequestResponseCode.ERROR_SOCKET_MSG
            )

            is SocketTimeoutException -> BaseResponse<StoreSettingBean>(
                isSuccess = false, msgCode = "1006",
                msg = RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG
            )

            is UnknownHostException -> BaseResponse<StoreSettingBean>(
                isSuccess = false, msgCode = "1007",
                msg = RequestResponseCode.ERROR_UNKNOWN_HOST_MSG
            )
            is IOException -> BaseResponse<StoreSettingBean>(
                isSuccess = false, msgCode = "1003",
                msg = RequestResponseCode.ERROR_IO_MSG
            )

            is r -> BaseResponse<StoreSettingBean>(
                isSuccess = false,
                msgCode = e.a().toString(),
                msg = e.toString()
            )
            else -> BaseResponse<StoreSettingBean>(
                isSuccess = false,
                msgCode = "1000",
                msg = e.message
            )
        }
    }
}
