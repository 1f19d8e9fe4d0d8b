package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.SiteInfoModuleBean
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
suspend fun SiteInfoRequest2(
    params: HashMap<String, String>
): BaseResponse<SiteInfoModuleBean> {
    // Only Exception subclasses are caught, so an Error still reaches the caller. Every other
    // failure, including one thrown while building the params, becomes a response with isSuccess
    // false.
    return try {
        HomeManager.getService()
            .getSiteInfoModuleData(HttpParamsUtils.getHttpParams(params))
    } catch (e: Exception) {
        // The first matching branch wins. ConnectException is a SocketException, and SSLException,
        // SocketTimeoutException and UnknownHostException are all IOExceptions, so each must stay
        // above its parent type. When e.message is null, the parse message ends in ", null".
        when (e) {
            is p,
            is JSONException,
            is ParseException,
            is y4.e
            -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false, msgCode = "1002",
                msg = RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message
            )

            is ConnectException -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false,
                msgCode = "1001",
                msg = RequestResponseCode.ERROR_CONNECT_MSG
            )

            is SSLException -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false, msgCode = "1004",
                msg = RequestResponseCode.ERROR_SSL_MSG
            )

            is SocketException -> BaseResponse<SiteInfoModuleBean>(
                false, "1005",
                msg = RequestResponseCode.ERROR_SOCKET_MSG
            )

            is SocketTimeoutException -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false, msgCode = "1006",
                msg = RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG
            )

            is UnknownHostException -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false, msgCode = "1007",
                msg = RequestResponseCode.ERROR_UNKNOWN_HOST_MSG
            )
            is IOException -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false, msgCode = "1003",
                msg = RequestResponseCode.ERROR_IO_MSG
            )

            is r -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false,
                msgCode = e.a().toString(),
                msg = e.toString()
            )
            else -> BaseResponse<SiteInfoModuleBean>(
                isSuccess = false,
                msgCode = "1000",
                msg = e.message
            )
        }
    }
}
