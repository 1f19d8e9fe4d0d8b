/*
 * Wraps each remote endpoint of one API interface in a suspend call that switches to the IO
 * dispatcher, calls the shared service and turns any thrown exception into a failed BaseResponse
 * instead of letting it propagate. The service is built once, on first use, by NetWorkHttpManager
 * and reused by every wrapper. errorResponse maps exception types to string codes, so callers
 * inspect the returned response instead of wrapping calls in try/catch. The wrappers share no
 * state beyond the service, so they can be called in any order.
 */
package quavomex.api

import android.net.ParseException
import app.liveroom.notify.LiveRoomNotificationUtils
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.RequestResponseCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import vzan.live.chuan_shan_jia.bean.QuavomexPointsConfigBean
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean
import vzan.live.chuan_shan_jia.bean.ShortPlayListBean
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * 穿山甲相关接口管理器
 */
object QuavomexManager {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls from IO threads still
     * create the service only once.
     */
    private val apiLazy by lazy { create() }

    fun getApiService(): QuavomexApi = apiLazy

    /**
     * 创建 API 实例
     */
    private fun create(): QuavomexApi {
        return NetWorkHttpManager.create(QuavomexApi::class.java)
    }

    /**
     * 统一的异常处理
     */
    private fun <T> errorResponse(e: Exception): BaseResponse<T> {
        // Branch order matters because when picks the first matching type. ConnectException is a
        // SocketException, and SSLException, SocketException, UnknownHostException and gson's
        // MalformedJsonException are all IOExceptions, so each is tested before the broader type.
        // A refused connection therefore yields "1001", not "1005" or "1003". For an HTTP 404 the
        // retrofit branch gives code "404" and the exception's text as the message. Only the parse
        // branch appends the original exception message.
        return when (e) {
            is com.google.gson.JsonParseException, is JSONException, is ParseException, is com.google.gson.stream.MalformedJsonException ->
                BaseResponse(false, "1002", null, RequestResponseCode.ERROR_PARSE_MSG + ", ${e.message}", null)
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

    /**
     * The data is typed as Any, so callers cast it themselves. A failure comes back as a response
     * whose first field is false, with a code chosen by errorResponse.
     */
    suspend fun fetchWithParams(map: Map<String, String>): BaseResponse<Any> =
        withContext(Dispatchers.IO) {
            try {
                getApiService().fetchWithParams(map)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * On failure the response carries null instead of a list, so callers check it before reading
     * the ids.
     */
    suspend fun fetchIdList(): BaseResponse<ArrayList<Long>> =
        withContext(Dispatchers.IO) {
            try {
                getApiService().fetchIdList()
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 积分配置接口
     */
    suspend fun fetchPointsConfig(map: Map<String, String>): BaseResponse<QuavomexPointsConfigBean> =
        withContext(Dispatchers.IO) {
            try {
                getApiService().fetchPointsConfig(map)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 接收签名
     */
    suspend fun fetchSign(): BaseResponse<QuavomexSignBean> =
        withContext(Dispatchers.IO) {
            try {
                getApiService().fetchSign()
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 以 zbId 和给定名称请求接口
     */
    suspend fun fetchNames(names: String): BaseResponse<ArrayList<String>> =
        withContext(Dispatchers.IO) {
            try {
                // The map is built inside try, so an exception thrown while reading the zbId is
                // also converted into a failed response rather than escaping.
                val map = hashMapOf(
                    "zbId" to LiveRoomNotificationUtils.loadFirstZbid(),
                    "names" to names
                )
                getApiService().fetchNames(map)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 上传记录接口
     */
    suspend fun uploadRecords(bean: UpdateRecordsBean): BaseResponse<Any> =
        withContext(Dispatchers.IO) {
            try {
                getApiService().uploadRecords(bean)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 上报穿山甲解锁
     */
    suspend fun reportUnlock(data: QuavomexReportUnlockData): BaseResponse<Any> =
        withContext(Dispatchers.IO) {
            try {
                getApiService().reportUnlock(data)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 获取短剧列表
     */
    suspend fun fetchShortPlayList(map: Map<String, String>): BaseResponse<ShortPlayListBean> =
        withContext(Dispatchers.IO) {
            try {
                getApiService().fetchShortPlayList(map)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 获取短剧列表
     */
    suspend fun fetchShortPlayListPage(map: Map<String, String>): BaseResponse<ShortPlayListBean> =
        withContext(Dispatchers.IO) {
            // Differs from fetchShortPlayList only in the service method it calls; both return a
            // ShortPlayListBean.
            try {
                getApiService().fetchShortPlayListPage(map)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }

    /**
     * 收藏/取消收藏短剧
     */
    suspend fun postCollect(params: Map<String, Any>): BaseResponse<Any> =
        withContext(Dispatchers.IO) {
            // The params map takes Any values, unlike the String-only maps of the other wrappers,
            // so non-string values reach the service method unchanged.
            try {
                getApiService().postCollect(params)
            } catch (e: Exception) {
                errorResponse(e)
            }
        }
}
