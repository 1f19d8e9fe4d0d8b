/*
 * Requests an app match link with the given params. When the server reports failure for a request
 * that carries a "link" entry, it shows a toast with the failure code and message. Responses from
 * the API, successful or not, are returned unchanged, and only thrown exceptions are replaced by a
 * locally built failed BaseResponse with a code for each exception type.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.AppMatchLinkBean
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import app.melrarix.ToastUtils

internal suspend fun appMatchLinkRequest(params: HashMap<String, String>): BaseResponse<AppMatchLinkBean> {
    return try {
        val appMatchLinkBean = TopicRepository.liveApi.getAppMatchLink(params);
        if (!appMatchLinkBean.isSuccess && params.containsKey("link")){
            // A null value under "link" becomes an empty string, which fails both contains checks,
            // so no toast is shown.
            val link = params["link"]?:""
            // Both literal phrases must appear in the link text, and a link with only one of them
            // shows nothing.
            if (link.contains("复制文案到") && link.contains("app打开观看")){
                ToastUtils.showMessageIfNotNull("口令失败:code = ${appMatchLinkBean.code} msg = ${appMatchLinkBean.msg}")
            }
        }
        return appMatchLinkBean
    }catch (e:Exception){
        when(e){
            is com.google.gson.JsonParseException,
            is JSONException,
            is ParseException,
            is com.google.gson.stream.MalformedJsonException -> {
                BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message, null)
            }
            is ConnectException -> BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
            is SSLException -> BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
            is SocketException -> BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
            is SocketTimeoutException -> BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
            is UnknownHostException -> BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
            is IOException -> BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
            is retrofit2.HttpException -> {
                // The status code goes into the code field, so a 500 reply gives "500", with the
                // exception's text as the message.
                BaseResponse(false, e.code().toString(), null, e.toString(), null)
            }
            else -> {
                BaseResponse(false, "1000", null, e.message, null)
            }
        }
    }
}
