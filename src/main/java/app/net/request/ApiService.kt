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
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The Retrofit service of [MineManager], with the calls and types its callers use.
 *
 * The code names no path for these endpoints, so the methods carry no HTTP annotation yet: Retrofit
 * rejects such a method when it is called, and MineManager hands that back as a failed response
 * (code "1000"). Each method gets its `@GET`/`@POST` path once the endpoint is known.
 */
interface ApiService {
    /** Whether the agent centre's account login is open in a room; [params] carries the zbId. */
    suspend fun getZbIdGrayStatus(params: Map<String, String>): BaseResponse<AgentCenterGrayStatusBean>

    /** A page of after-sale phone areas; [body] is the JSON of the signed parameters. */
    suspend fun getAfterSalePhonePage(body: RequestBody): BaseResponse<MineAfterSalePhonePageBean>

    suspend fun getConfigByNames(params: Map<String, String>): BaseResponse<JsonElement>

    /** Whether the user has bound a phone in a room; [params] carries the zbId. */
    suspend fun checkPhoneAuth(params: Map<String?, String?>): BaseResponse<CheckPhoneAuthBean>

    suspend fun getAfterSalePhoneByIp(params: Map<String, String>): BaseResponse<MineAfterSalePhoneByIpBean?>

    /** The follow-up agent's card; [params] are the signed agentUserId and zbId. */
    suspend fun getAgentCard(params: Map<String, String>): BaseResponse<AgentCardResponseBean>

    suspend fun queryItemsByIds(zbId: String, tableNames: List<String>): BaseResponse<JsonElement>

    suspend fun getUnreadCount(): BaseResponse<Int>

    suspend fun getMemberInfo(zbId: String): BaseResponse<JsonElement>

    suspend fun getMemberPayRecordPage(zbId: String, pageIndex: String): BaseResponse<MineMemberPayRecordPageBean>

    /** The user's order counts of this year in one room; [url] is the bill host's full address. */
    @GET
    suspend fun getOrderListCount(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<MineOrderBadgeBean>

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

    /** A count posted as a form; [fields] are the form's fields. */
    suspend fun postForm(fields: Map<String, String>): BaseResponse<Int?>

    /** A user's member pay records in a room; [params] are the signed zbId, userId and paging. */
    suspend fun getPayRecordPage(params: Map<String, String>): BaseResponse<MineMemberPayRecordPageBean>

    /** Data of a room asked for by its signed zbId. */
    suspend fun getZbIdParams(params: Map<String, String>): BaseResponse<JsonElement>

    /** The shops of a room; [params] are the signed zbid. */
    suspend fun getShops(params: Map<String, String>): BaseResponse<JsonElement?>
}
