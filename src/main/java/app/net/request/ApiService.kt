package app.net.request

import com.google.gson.JsonElement
import com.norvovia.bean.AgentCardResponseBean
import com.norvovia.bean.AgentCenterGrayStatusBean
import com.norvovia.bean.CheckPhoneAuthBean
import com.norvovia.bean.MineAfterSalePhoneByIpBean
import com.norvovia.bean.MineAfterSalePhonePageBean
import com.norvovia.bean.MineMemberPayRecordPageBean
import com.norvovia.bean.MineOrderBadgeBean
import com.vellevik.lib_base.network.BaseResponse
import okhttp3.RequestBody

/**
 * The Retrofit service of [MineManager], with the calls and types its callers use.
 *
 * The code names no path for these endpoints, so the methods carry no HTTP annotation yet: Retrofit
 * rejects such a method when it is called, and MineManager hands that back as a failed response
 * (code "1000"). Each method gets its `@GET`/`@POST` path once the endpoint is known.
 */
interface ApiService {
    suspend fun getAgentGrayStatus(zbId: String): BaseResponse<AgentCenterGrayStatusBean>

    suspend fun getAfterSalePhonePage(
        zbId: String,
        pageIndex: Int,
        pageSize: Int,
        keyword: String?,
        startTime: String?,
        endTime: String?,
    ): BaseResponse<MineAfterSalePhonePageBean>

    suspend fun getConfigByNames(params: Map<String, String>): BaseResponse<JsonElement>

    suspend fun checkPhoneAuth(zbId: String): BaseResponse<CheckPhoneAuthBean>

    suspend fun getAfterSalePhoneByIp(intPhone: String): BaseResponse<MineAfterSalePhoneByIpBean>

    suspend fun getAgentCard(intPlatformId: String, extra: String): BaseResponse<AgentCardResponseBean>

    suspend fun queryItemsByIds(zbId: String, tableNames: List<String>): BaseResponse<JsonElement>

    suspend fun getUnreadCount(): BaseResponse<Int>

    suspend fun getMemberInfo(zbId: String): BaseResponse<JsonElement>

    suspend fun getMemberPayRecordPage(zbId: String, pageIndex: String): BaseResponse<MineMemberPayRecordPageBean>

    suspend fun getOrderBadge(zbId: String): BaseResponse<MineOrderBadgeBean>

    suspend fun cancelOrder(zbId: String): BaseResponse<JsonElement>

    suspend fun confirmReceipt(zbId: String): BaseResponse<JsonElement>

    suspend fun applyRefund(zbId: String): BaseResponse<JsonElement>

    suspend fun getFieldsByIds(zbId: String, orderIds: List<Int>): BaseResponse<Map<String, String>>

    suspend fun deleteRecord(zbId: String): BaseResponse<JsonElement>

    suspend fun bindPhone(zbId: String, tableName: String): BaseResponse<JsonElement>

    suspend fun markRead(zbId: String): BaseResponse<JsonElement>

    suspend fun getCount(aps_id: String): BaseResponse<Int>

    suspend fun submitFeedback(zbId: String): BaseResponse<JsonElement>

    suspend fun getZbType(params: Map<String, String>): BaseResponse<JsonElement>

    suspend fun getLiveDraw(params: Map<String, String>): BaseResponse<JsonElement>

    suspend fun getZbId(params: Map<String, String>): BaseResponse<JsonElement>

    suspend fun postJsonBody(body: RequestBody): BaseResponse<Map<String, String>>
}
