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
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The Retrofit service of [MineManager], with the calls and types its callers use.
 *
 * Each path is `/mine/` and the method's name, on MineManager's hosts; these are blank, so the
 * paths go to the client's base host.
 */
interface ApiService {
    /** Whether the agent centre's account login is open in a room; [params] carries the zbId. */
    @GET("/mine/getZbIdGrayStatus")
    suspend fun getZbIdGrayStatus(@QueryMap params: Map<String, String>): BaseResponse<AgentCenterGrayStatusBean>

    /** A page of after-sale phone areas; [body] is the JSON of the signed parameters. */
    @POST("/mine/getAfterSalePhonePage")
    suspend fun getAfterSalePhonePage(@Body body: RequestBody): BaseResponse<MineAfterSalePhonePageBean>

    @GET("/mine/getConfigByNames")
    suspend fun getConfigByNames(@QueryMap params: Map<String, String>): BaseResponse<JsonElement>

    /** Whether the user has bound a phone in a room; [params] carries the zbId. */
    @GET("/mine/checkPhoneAuth")
    suspend fun checkPhoneAuth(@QueryMap params: Map<String?, String?>): BaseResponse<CheckPhoneAuthBean>

    @GET("/mine/getAfterSalePhoneByIp")
    suspend fun getAfterSalePhoneByIp(@QueryMap params: Map<String, String>): BaseResponse<MineAfterSalePhoneByIpBean?>

    /** The follow-up agent's card; [params] are the signed agentUserId and zbId. */
    @GET("/mine/getAgentCard")
    suspend fun getAgentCard(@QueryMap params: Map<String, String>): BaseResponse<AgentCardResponseBean>

    @GET("/mine/queryItemsByIds")
    suspend fun queryItemsByIds(@Query("zbId") zbId: String, @Query("tableNames") tableNames: List<String>): BaseResponse<JsonElement>

    @GET("/mine/getUnreadCount")
    suspend fun getUnreadCount(): BaseResponse<Int>

    @GET("/mine/getMemberInfo")
    suspend fun getMemberInfo(@Query("zbId") zbId: String): BaseResponse<JsonElement>

    @GET("/mine/getMemberPayRecordPage")
    suspend fun getMemberPayRecordPage(@Query("zbId") zbId: String, @Query("pageIndex") pageIndex: String): BaseResponse<MineMemberPayRecordPageBean>

    /** The user's order counts of this year in one room; [url] is the bill host's full address. */
    @GET
    suspend fun getOrderListCount(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<MineOrderBadgeBean>

    @GET("/mine/cancelOrder")
    suspend fun cancelOrder(@Query("zbId") zbId: String): BaseResponse<JsonElement>

    @GET("/mine/confirmReceipt")
    suspend fun confirmReceipt(@Query("zbId") zbId: String): BaseResponse<JsonElement>

    @GET("/mine/applyRefund")
    suspend fun applyRefund(@Query("zbId") zbId: String): BaseResponse<JsonElement>

    @GET("/mine/getFieldsByIds")
    suspend fun getFieldsByIds(@Query("zbId") zbId: String, @Query("orderIds") orderIds: List<Int>): BaseResponse<Map<String, String>>

    @GET("/mine/deleteRecord")
    suspend fun deleteRecord(@Query("zbId") zbId: String): BaseResponse<JsonElement>

    @GET("/mine/bindPhone")
    suspend fun bindPhone(@Query("zbId") zbId: String, @Query("tableName") tableName: String): BaseResponse<JsonElement>

    @GET("/mine/markRead")
    suspend fun markRead(@Query("zbId") zbId: String): BaseResponse<JsonElement>

    @GET("/mine/getCount")
    suspend fun getCount(@Query("aps_id") aps_id: String): BaseResponse<Int>

    @GET("/mine/submitFeedback")
    suspend fun submitFeedback(@Query("zbId") zbId: String): BaseResponse<JsonElement>

    @GET("/mine/getZbType")
    suspend fun getZbType(@QueryMap params: Map<String, String>): BaseResponse<JsonElement>

    @GET("/mine/getLiveDraw")
    suspend fun getLiveDraw(@QueryMap params: Map<String, String>): BaseResponse<JsonElement>

    @GET("/mine/getZbId")
    suspend fun getZbId(@QueryMap params: Map<String, String>): BaseResponse<JsonElement>

    @POST("/mine/postJsonBody")
    suspend fun postJsonBody(@Body body: RequestBody): BaseResponse<Map<String, String>>

    /** The line types of a room; [body] is the JSON of the signed parameters. */
    @POST("/mine/getLineTypes")
    suspend fun getLineTypes(@Body body: RequestBody): BaseResponse<JsonElement>

    /** A count posted as a form; [fields] are the form's fields. */
    @POST("/mine/postForm")
    @FormUrlEncoded
    suspend fun postForm(@FieldMap fields: Map<String, String>): BaseResponse<Int?>

    /** A user's member pay records in a room; [params] are the signed zbId, userId and paging. */
    @GET("/mine/getPayRecordPage")
    suspend fun getPayRecordPage(@QueryMap params: Map<String, String>): BaseResponse<MineMemberPayRecordPageBean>

    /** Data of a room asked for by its signed zbId. */
    @GET("/mine/getZbIdParams")
    suspend fun getZbIdParams(@QueryMap params: Map<String, String>): BaseResponse<JsonElement>

    /** The shops of a room; [params] are the signed zbid. */
    @GET("/mine/getShops")
    suspend fun getShops(@QueryMap params: Map<String, String>): BaseResponse<JsonElement?>
}
