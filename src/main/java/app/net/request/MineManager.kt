package app.net.request

import android.net.ParseException
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.RequestResponseCode
import com.norvovia.bean.AgentCardResponseBean
import com.norvovia.bean.AgentCenterGrayStatusBean
import com.norvovia.bean.CheckPhoneAuthBean
import com.norvovia.bean.MineAfterSalePhoneByIpBean
import com.norvovia.bean.MineAfterSalePhonePageBean
import com.norvovia.bean.MineMemberPayRecordPageBean
import com.norvovia.bean.MineOrderBadgeBean
import com.norvovia.utils.HttpParamsUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.vellevik.lib_base.network.toRequestErrorResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The requests of the Mine page (agent centre, after-sale phones, member records, order badges...)
 * sent through [service]. Each call catches any Exception and returns an unsuccessful BaseResponse,
 * so callers never see a thrown failure.
 */
object MineManager {


    val playBaseUrl: String
        get() = "".trimEnd(*charArrayOf()).replace("live-play", "")
    val billBaseUrl: String
        get() = "".trimEnd(*charArrayOf()).replace("://live-gw", "://bill")
    val apiBaseUrl: String
        get() = "".trimEnd(*charArrayOf()).replace("zhibo-api", "imasstapi")
    const val clientId = "75999"
    /**
     * Built on the first read of service, not when the object loads. Kotlin's default lazy is
     * synchronized, so concurrent first calls still share one ApiService instance.
     */
    private val serviceLazy: Lazy<ApiService> = lazy {
        createService()
    }
    /**
     * Called only from serviceLazy; it asks NetWorkHttpManager to build an implementation of
     * ApiService.
     */
    private fun createService(): ApiService {
        return NetWorkHttpManager.create(ApiService::class.java)
    }

    /**
     * Every request method reads this, so the first request of any kind triggers createService.
     */
    val service: ApiService
        get() = serviceLazy.value

    // Runs the call; a thrown exception becomes a failed response carrying an error code and message
    private inline fun <T> request(block: () -> BaseResponse<T>): BaseResponse<T> =
        try {
            // Because request is inline, block may call suspend service methods when it is invoked
            // inside withContext.
            block()
        } catch (exception: Exception) {
            // The first matching branch wins, so order matters. MalformedJsonException,
            // SSLException, SocketTimeoutException and UnknownHostException are all IOExceptions,
            // and ConnectException is a SocketException, so each must sit above its broader
            // branch. A malformed-JSON failure thus gets 1002, not 1003. A retrofit2.HttpException
            // carries its HTTP status, so a 404 becomes code "404".
            when (exception) {
                is com.google.gson.JsonParseException, is JSONException, is ParseException, is com.google.gson.stream.MalformedJsonException ->
                    BaseResponse(
                        false, "1002", null,
                        RequestResponseCode.ERROR_PARSE_MSG + ", " + exception.message, null
                    )
                is ConnectException ->
                    BaseResponse(false, "1001", null, RequestResponseCode.ERROR_CONNECT_MSG, null)
                is SSLException ->
                    BaseResponse(false, "1004", null, RequestResponseCode.ERROR_SSL_MSG, null)
                is SocketException ->
                    BaseResponse(false, "1005", null, RequestResponseCode.ERROR_SOCKET_MSG, null)
                is SocketTimeoutException ->
                    BaseResponse(false, "1006", null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
                is UnknownHostException ->
                    BaseResponse(false, "1007", null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
                is IOException ->
                    BaseResponse(false, "1003", null, RequestResponseCode.ERROR_IO_MSG, null)
                is retrofit2.HttpException ->
                    BaseResponse(false, exception.code().toString(), null, exception.toString(), null)
                else ->
                    BaseResponse(false, "1000", null, exception.message, null)
            }
        }

    /**
     * Switches to the IO dispatcher, then leaves the request and its error handling to
     * zbIdGrayStatusRequest.
     */
    suspend fun getAgentGrayStatus(zbId: String): BaseResponse<AgentCenterGrayStatusBean> = withContext(Dispatchers.IO) {
        zbIdGrayStatusRequest(zbId)
    }


    /**
     * One page of after-sale phone areas, narrowed by [provinceCode]/[cityCode] or a [keyword];
     * sent by [afterSalePhonePageRequest], which answers failures as an unsuccessful response.
     */
    suspend fun getAfterSalePhonePage(
        zbId: String,
        keyword: String? = null,
        provinceCode: String? = null,
        cityCode: String? = null,
        pageIndex: Int = 1,
        pageSize: Int = 100
    ): BaseResponse<MineAfterSalePhonePageBean> = withContext(Dispatchers.IO) {
        // Arguments are passed by position in a different order from this method's parameters
        // (paging first, keyword last), so a change to either signature must keep them aligned. By
        // default the first page of 100 is requested.
        afterSalePhonePageRequest(zbId, pageIndex, pageSize, provinceCode, cityCode, keyword)
    }

    suspend fun getHomeAndAfterSaleInfo(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) {
        request {
            // Requests several named configs in one call, passing both names as one comma-joined
            // string in the map that HttpParamsUtils turns into parameters.
            service.getConfigByNames(
                HttpParamsUtils.getHttpParams(
                    hashMapOf("zbId" to zbId, "names" to "homepage,aftersale")
                )
            )
        }
    }

    suspend fun getDramaInfo(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) {
        request {
            // Same endpoint as getHomeAndAfterSaleInfo, but only the drama config is named.
            service.getConfigByNames(
                HttpParamsUtils.getHttpParams(
                    hashMapOf("zbId" to zbId, "names" to "drama")
                )
            )
        }
    }


    suspend fun checkPhoneAuth(zbId: String): BaseResponse<CheckPhoneAuthBean> = withContext(Dispatchers.IO) { checkPhoneAuthRequest(zbId) }


    /**
     * The data type is nullable, so a successful response may still carry no phone.
     */
    suspend fun getAfterSalePhoneByIp(zbId: String): BaseResponse<MineAfterSalePhoneByIpBean?> = withContext(Dispatchers.IO) { mineAfterSalePhoneRequest(zbId) }

    /**
     * Passes intPlatformId and extra through unchanged to agentCardRequest.
     */
    suspend fun getAgentCard(intPlatformId: String, extra: String): BaseResponse<AgentCardResponseBean> = withContext(Dispatchers.IO) { agentCardRequest(intPlatformId, extra) }


    suspend fun queryItemsByIds(zbId: String, tableNames: List<String>): BaseResponse<JsonElement> = withContext(Dispatchers.IO) {
        // tableNames goes to the service as a list, and the JSON answer comes back untyped for the
        // caller to read.
        request { service.queryItemsByIds(zbId, tableNames) }
    }


    suspend fun getUnreadCount(): BaseResponse<Int> = withContext(Dispatchers.IO) {
        request { service.getUnreadCount() }
    }

    suspend fun getMemberInfo(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) {
        request { service.getMemberInfo(zbId) }
    }

    /**
     * pageIndex is a String here, unlike the Int page index of getAfterSalePhonePage, and it is
     * passed through without any default.
     */
    suspend fun getMemberPayRecordPage(zbId: String, pageIndex: String): BaseResponse<MineMemberPayRecordPageBean> = withContext(Dispatchers.IO) {
        request { service.getMemberPayRecordPage(zbId, pageIndex) }
    }

    /**
     * A new OrderBadgeCountRequest is created for every call, so nothing is kept between badge
     * fetches. Its own request method, not the inline helper here, does the work.
     */
    suspend fun getOrderBadge(zbId: String): BaseResponse<MineOrderBadgeBean> = withContext(Dispatchers.IO) { OrderBadgeCountRequest().request(zbId) }

    suspend fun cancelOrder(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) {
        request { service.cancelOrder(zbId) }
    }

    suspend fun confirmReceipt(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) {
        request { service.confirmReceipt(zbId) }
    }

    suspend fun applyRefund(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) {
        request { service.applyRefund(zbId) }
    }


    suspend fun getFieldsByIds(zbId: String, orderIds: List<Int>): BaseResponse<Map<String, String>> = withContext(Dispatchers.IO) { request { service.getFieldsByIds(zbId, orderIds) } }


    /**
     * These one-line methods follow the same pattern as those above: switch to Dispatchers.IO,
     * then request turns any exception into a failed response.
     */
    suspend fun deleteRecord(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) { request { service.deleteRecord(zbId) } }

    suspend fun bindPhone(zbId: String, tableName: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) { request { service.bindPhone(zbId, tableName) } }

    suspend fun markRead(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) { request { service.markRead(zbId) } }


    suspend fun getCount(aps_id: String): BaseResponse<Int> = withContext(Dispatchers.IO) { request { service.getCount(aps_id) } }

    suspend fun submitFeedback(zbId: String): BaseResponse<JsonElement> = withContext(Dispatchers.IO) { request { service.submitFeedback(zbId) } }

    /**
     * Unlike the methods above, this one does not switch to Dispatchers.IO. It maps failures
     * through toRequestErrorResponse instead of the local request helper, so its error codes come
     * from that extension.
     */
    suspend fun getZbType(zbId: String): BaseResponse<JsonElement> {
        return try {
            val httpParams = HttpParamsUtils.getHttpParams(HashMap<String, String>().apply {
                this["zbId"] = zbId
                // type is fixed to "1" for every call.
                this["type"] = "1"
            })
            service.getZbType(httpParams)
        } catch (e: Exception) {
            e.toRequestErrorResponse()
        }
    }

    suspend fun getLiveDraw(liveId: String): BaseResponse<JsonElement> {
        return try {
            val httpParams = HttpParamsUtils.getHttpParams(HashMap<String, String>().apply {
                this["liveId"] = liveId
                // fromType is always "drawcenter"; only liveId varies between calls.
                this["fromType"] = "drawcenter"
            })
            service.getLiveDraw(httpParams)
        } catch (e: Exception) {
            e.toRequestErrorResponse()
        }
    }

    suspend fun getZbId(zbId: String): BaseResponse<JsonElement> {
        return try {
            val httpParams = HttpParamsUtils.getHttpParams(HashMap<String, String>().apply {
                // The key is spelled "zbid" here, in lower case, unlike the "zbId" keys sent
                // elsewhere.
                this["zbid"] = zbId
            })
            service.getZbId(httpParams)
        } catch (e: Exception) {
            e.toRequestErrorResponse()
        }
    }

    /**
     * Wraps the list in a one-entry JSON object under key and posts it as the request body. For
     * example, key "ids" with list [1, 2] gives {"ids":[1,2]}.
     */
    suspend fun postJsonBody(key: String, list: List<Any>): BaseResponse<Map<String, String>> {
        return try {
            val zbIdsDbs = mutableMapOf<String, List<Any>>()
            zbIdsDbs[key] = list
            // A new Gson is made on each call. Any value in list that Gson cannot serialize throws
            // here and becomes an error response.
            val json = Gson().toJson(zbIdsDbs)
            // The media type marks the body as UTF-8 JSON, and the string is encoded to bytes with
            // that charset.
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            service.postJsonBody(body)
        } catch (e: Exception) {
            e.toRequestErrorResponse()
        }
    }
}
