/*
 * Fetches one page of after-sale phone records for a zbId and returns the outcome as a
 * BaseResponse whether the call succeeds or fails. afterSalePhonePageRequest builds a parameter
 * map and passes it through HttpParamsUtils.getHttpAnyParams. It serializes that result with Gson
 * and posts it as a UTF-8 JSON body to MineManager.service.getAfterSalePhonePage. Any Exception
 * raised along that path goes to this file's private errorResponse, which picks a code string and
 * message from the exception's type, so callers check the response rather than catching.
 */
package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.MineAfterSalePhonePageBean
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
import retrofit2.HttpException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import app.net.request.MineManager
import com.google.gson.stream.MalformedJsonException

/**
 * zbId, pageIndex and pageSize are always sent as given, while the three optional filters are sent
 * only when usable: the two codes must parse as Long and searchKey must be non-blank.
 */
suspend fun afterSalePhonePageRequest(
    zbId: String,
    pageIndex: Int,
    pageSize: Int,
    provinceCode: String?,
    cityCode: String?,
    searchKey: String?
): BaseResponse<MineAfterSalePhonePageBean> {
    return try {
        val params = HashMap<String, Any>().apply {
            put("zbId", zbId)
            put("pageIndex", pageIndex)
            put("pageSize", pageSize)
            // A blank or non-numeric code leaves the key out rather than sending it; "320100" is
            // sent as the number 320100, while "", "abc" or " 12" are all omitted, the last
            // because toLongOrNull does not trim the leading space.
            provinceCode?.takeIf { it.isNotBlank() }?.toLongOrNull()?.let { put("provinceCode", it) }
            cityCode?.takeIf { it.isNotBlank() }?.toLongOrNull()?.let { put("cityCode", it) }
            // searchKey is sent untrimmed, so only null, empty or all-whitespace values are left
            // out.
            searchKey?.takeIf { it.isNotBlank() }?.let { put("searchKey", it) }
        }
        // Serialization runs inside the try, so an exception from HttpParamsUtils or Gson is
        // converted by errorResponse just like a network failure.
        val json = Gson().toJson(
            HttpParamsUtils.getHttpAnyParams(params)
        )
        // The media type names charset utf-8, so toRequestBody encodes the JSON string as UTF-8
        // bytes.
        MineManager.service.getAfterSalePhonePage(
            json!!.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )
    } catch (e: Exception) {
        errorResponse(e)
    }
}

/**
 * The function is private, so each request file in the package can define its own errorResponse
 * with the same name without clashing.
 */
private fun <T> errorResponse(e: Exception): BaseResponse<T> {
    // Branch order matters because these types nest: ConnectException is a SocketException, and
    // MalformedJsonException, SSLException, SocketTimeoutException and UnknownHostException are
    // IOExceptions, so moving them below SocketException or IOException would report them as 1005
    // or 1003. For parse errors the exception message follows a comma, and a null message appends
    // the text "null". An HttpException uses its HTTP status instead, so a 404 reply gives code
    // "404" with e.toString() as the message.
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
