/*
 * Declares the live-side HTTP endpoints as Retrofit suspend methods. Most of them carry a full
 * address in their annotation, which Retrofit uses in place of the client's base URL.
 * getBroadcastReminderSwitch's relative path resolves against that base, and the @Url methods take
 * their address at call time. Form endpoints send their map as url-encoded fields, @Body endpoints
 * hand a map or RequestBody to the client's converter, and GET endpoints put the map in the query
 * string. Nearly every method decodes a BaseResponse envelope; the two WeChat OAuth calls decode
 * their beans directly. TopicRepository wraps many of these calls, often after passing the
 * parameters through HttpParamsUtils.getHttpParams.
 */
package app.net.request

import android.webkit.WebSettings

import com.vellevik.lib_base.bean.AppBasicSettingBean
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.BroadcastReminderSwitchBean
import com.norvovia.bean.BusinessManagerInfoBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.bean.IsNewLoginBean
import com.norvovia.bean.JdtAreaBean
import com.norvovia.bean.JdtCategoryBean
import com.norvovia.bean.JdtProjectListBean
import com.norvovia.bean.JdtShopLinkBean
import com.norvovia.bean.JoinJdtBean
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.bean.NewUserBean
import com.norvovia.bean.TinkerUpdateInfo
import com.norvovia.bean.TopicAttrBean
import com.norvovia.bean.UpdateVersionEntity
import com.norvovia.bean.WxAccessTokenBean
import com.norvovia.bean.WxTokenBean
import com.norvovia.uploadtool.SinkConfigInfoUrlBean

import appcontext.AppContextHolder

import java.util.HashMap

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * TopicRepository builds a single instance of this interface lazily through
 * NetWorkHttpManager.create, and AppManager.liveApi returns that same instance.
 */
interface LiveApi {

    /**
     * Sends the map as form fields and returns a CookieBean in the envelope's data.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserLoginByPhone")
    @FormUrlEncoded
    suspend fun loginByPhone(@FieldMap @NotNull parmas: Map<String, String>): BaseResponse<CookieBean>

    /**
     * Takes the same form map and decodes the same CookieBean as loginByPhone; only the path
     * differs, so each caller picks the version.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserLoginByPhoneV2")
    @FormUrlEncoded
    suspend fun loginByPhoneV2(@FieldMap @NotNull parmas: Map<String, String>): BaseResponse<CookieBean>

    /**
     * 账号密码遭到修改时刷新cookie使用
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/AccountChanged")
    @FormUrlEncoded
    suspend fun accountChanged(@FieldMap @NotNull parmas: Map<String, String>): BaseResponse<CookieBean>

    /**
     * The payload type is a wildcard, so callers cannot rely on any shape of the returned data.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/SendAccountVerifiyCodeV3")
    @FormUrlEncoded
    suspend fun sendAccountVerifyCode(@FieldMap @NotNull parmas: Map<String, String>): BaseResponse<Any>

    //References the topic history.
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetTopicViewingHistory")
    @FormUrlEncoded
    suspend fun getTopicViewingHistory(@FieldMap @NotNull params: Map<String, String>): BaseResponse<List<HistoryTopicBean>>

    /**
     * Decodes the same HistoryTopicBean list as getTopicViewingHistory, but from a different path.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetTopicByVouch")
    @FormUrlEncoded
    suspend fun getTopicByVouch(@FieldMap @NotNull params: Map<String, String>): BaseResponse<List<HistoryTopicBean>>

    /**
     * The envelope's data is a bare Boolean.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/IsFullscreen")
    @FormUrlEncoded
    suspend fun isFullscreen(@FieldMap @NotNull params: Map<String, String>): BaseResponse<Boolean>

    /**
     * TopicRepository.getDomainByZbId copies its map into a HashMap and runs it through
     * getHttpParams before it is sent here as form fields; the data is a plain String.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetDomain")
    @FormUrlEncoded
    suspend fun getDomain(@FieldMap @NotNull parmas: Map<String, String>): BaseResponse<String>

    /**
     * Has no query or body of its own, so the request carries only what the shared client adds.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/shopLink")
    suspend fun getJdtShopLink(): BaseResponse<JdtShopLinkBean>

    //登录注册获取验证码
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/SendNormalUserLoginVerifiyCode")
    @FormUrlEncoded
    suspend fun sendLoginVerifyCode(@FieldMap @NotNull params: Map<String, String>): BaseResponse<String>

    //一键登录获取
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserOneClickLoginByPhone")
    @FormUrlEncoded
    suspend fun oneClickLoginByPhone(@FieldMap @NotNull params: HashMap<String, String>): BaseResponse<CookieBean>

    /**
     * A form post that decodes an IsNewLoginBean.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/IsNewLogin")
    @FormUrlEncoded
    suspend fun isNewLogin(@FieldMap @NotNull params: Map<String, String>): BaseResponse<IsNewLoginBean>

    //映射域名MatchLink
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/AppMatchLink")
    suspend fun getAppMatchLink(@Body @NotNull params: Map<String, String>): BaseResponse<AppMatchLinkBean>

    /**
     * A form post that returns a CookieBean, like the phone login calls.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserLoginByWeiXin")
    @FormUrlEncoded
    suspend fun loginByWeiXin(@FieldMap @NotNull params: Map<String, String>): BaseResponse<CookieBean>

    //根据直播间地址取直播间信息
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetTopicInfoByLiveUrl")
    @FormUrlEncoded
    suspend fun getTopicInfoByLiveUrl(@FieldMap @NotNull params: Map<String, String>): BaseResponse<HistoryTopicBean>

    /** Binds a phone (`phone`, `code`) to the WeChat account of [authorization]. */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/BindAccountPhoneV3")
    @FormUrlEncoded
    suspend fun bindAccountPhone(@FieldMap @NotNull params: HashMap<String, String>, @Header("Authorization") authorization: String): BaseResponse<Boolean>

    /**
     * The room the H5 pages show for a stored room (`zbId`). No path is named for it in the code
     * either, so it carries no HTTP annotation and fails (code "1000") until the path is known.
     */
    suspend fun postZbId(@FieldMap @NotNull params: HashMap<String, String>): BaseResponse<String>

    /**
     * The parameter is declared as a HashMap, so a plain Map will not compile here. The result is
     * a CookieBean, like the other login calls.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/WechatAuth")
    @FormUrlEncoded
    suspend fun wechatAuth(@FieldMap @NotNull params: HashMap<String, String>): BaseResponse<CookieBean>

    /**
     * This path shares a prefix with getBottomNavigaSetting, but it decodes only a Boolean, not
     * the setting bean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/bottomnaviga")
    suspend fun getBottomNaviga(@QueryMap @NotNull body: Map<String, String>): BaseResponse<Boolean>

    /**
     * Decodes the same HistoryTopicBean type as getTopicInfoByLiveUrl, so a recognized command
     * resolves to a topic.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/CommandRecognize")
    @FormUrlEncoded
    suspend fun recognizeCommand(@FieldMap @NotNull params: Map<String, String>): BaseResponse<HistoryTopicBean>

    /**
     * 微信授权token接口
     */
    @Nullable
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    suspend fun getWxAccessToken(@QueryMap @NotNull params: Map<String, String>): WxAccessTokenBean

    @Nullable
    @POST("https://liveauth.njyqkj0ksyz.com/api/v1/login/get_wx_token")
    suspend fun getWxToken(@Body @NotNull params: Map<String, String>): BaseResponse<WxTokenBean>

    /**
     * 微信授权用户信息接口
     */
    @Nullable
    @GET("https://api.weixin.qq.com/sns/userinfo")
    suspend fun getWxUserInfo(@QueryMap @NotNull params: Map<String, String>): LoginInfoEntity

    /**
     * Takes no arguments; the data is a Boolean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/user/hasInviteRelation")
    suspend fun hasInviteRelation(): BaseResponse<Boolean>

    /**
     * 扫码绑定代理
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/agent/scanAppCode")
    suspend fun scanAppCode(@Body @NotNull params: Map<String, String>): BaseResponse<MsgSettingBean>

    /**
     * Returns the same MsgSettingBean type as saveMsgSetting and scanAppCode.
     * TopicRepository.fetchMsgSetting passes its map unchanged as the body.
     */
    @Nullable
    @POST("https://zhibo-api.njyqkj0ksyz.com/v1/app-msg-setting/view")
    suspend fun viewMsgSetting(@Body @NotNull params: Map<String, String>): BaseResponse<MsgSettingBean>

    /**
     * The RequestBody is sent unchanged, so the caller chooses its content type and encoding.
     */
    @Nullable
    @POST("https://zhibo-api.njyqkj0ksyz.com/v1/app-msg-setting/save")
    suspend fun saveMsgSetting(@Body @NotNull params: RequestBody): BaseResponse<MsgSettingBean>

    /**
     * 获取用户关联的商户信息
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/user/businessManagerInfo")
    suspend fun getBusinessManagerInfo(): BaseResponse<BusinessManagerInfoBean>

    /**
     * 获取公共城市列表
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/getCommonAreaList")
    suspend fun getCommonAreaList(): BaseResponse<List<JdtAreaBean>>

    /**
     * The signature asks for a HashMap rather than a Map, as joinJdt does, so callers must pass a
     * HashMap.
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/project/pageList")
    suspend fun getJdtProjectPageList(@Body @NotNull params: HashMap<String, String>): BaseResponse<JdtProjectListBean>

    /**
     * Takes no arguments and decodes a list of JdtCategoryBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/project/category/list")
    suspend fun getJdtCategoryList(): BaseResponse<List<JdtCategoryBean>>

    /**
     * Like getJdtProjectPageList, this call needs a HashMap; the map is sent as the request body.
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/user/join")
    suspend fun joinJdt(@Body @NotNull params: HashMap<String, String>): BaseResponse<JoinJdtBean>

    /**
     * Takes no arguments. TopicRepository.fetchAppBasicSetting calls it without changing anything.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/open/appSetting/getAppBasicSetting")
    suspend fun getAppBasicSetting(): BaseResponse<AppBasicSettingBean>

    /**
     * 验证手机号账号是否存在
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/CheckNormalUser")
    @FormUrlEncoded
    suspend fun checkNormalUser(@FieldMap @NotNull params: Map<String, String>): BaseResponse<NewUserBean>

    //App推送设置开关
    @Nullable
    @POST("/VNLive/GetAppBroadcastReminderSwitch")
    @FormUrlEncoded
    suspend fun getBroadcastReminderSwitch(@FieldMap @NotNull params: Map<String, String>): BaseResponse<BroadcastReminderSwitchBean>

    /**
     *  检测热修复的配置相关
     */
    @Nullable
    @POST("https://upgrade.njyqkj0ksyz.com/hotfix_open/version_check")
    suspend fun checkHotfixVersion(@Body @NotNull params: Map<String, String>): BaseResponse<TinkerUpdateInfo>

    @Nullable
    @POST
    suspend fun postToDynamicUrl(
        @Url @NotNull url: String,
        @Body @NotNull params: RequestBody,
    ): BaseResponse<String>

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_bottomnaviga_setting")
    suspend fun getBottomNavigaSetting(@QueryMap @NotNull body: Map<String, String>): BaseResponse<BottomNaviGaSettingBean>

    /**
     * The address comes from the caller and the map is appended as query parameters. The response
     * is always decoded as SinkConfigInfoUrlBean, so the address must return that shape.
     */
    @Nullable
    @GET
    suspend fun getFromDynamicUrl(@Url @NotNull url: String, @QueryMap @NotNull params: Map<String, String>): BaseResponse<SinkConfigInfoUrlBean>

    /**
     * A GET whose data is a list of TopicAttrBean.
     */
    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/topic/get_topic_attr_by_types")
    suspend fun getTopicAttrByTypes(@QueryMap @NotNull params: Map<String, String>): BaseResponse<List<TopicAttrBean>>

    /**
     * TopicRepository.checkNativePlayer builds eight fields (zbid, vzId, topicId, appVersion,
     * playerVersion, phoneManufacturer, phoneModel, appSystem) and passes them through
     * getHttpParams. They are sent here as query parameters, and the Boolean answer chooses the
     * native player.
     */
    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/topic/get_native_app_gray")
    suspend fun getNativeAppGray(@QueryMap @NotNull params: Map<String, String>): BaseResponse<Boolean>

    /**
     * Sends the device's default WebView user agent unless a userAgent is given. The default user
     * agent is read through AppContextHolder, which must already hold a context before the first
     * call.
     */
    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/topic/video_app_config")
    suspend fun getTopicInfo(@QueryMap @NotNull params: Map<String, String>, @Header("User-Agent") @NotNull userAgent: String = WebSettings.getDefaultUserAgent(AppContextHolder.getContext()).toString()): BaseResponse<Any>

    /**
     * Declared with HashMap, so a plain Map will not compile here.
     */
    @Nullable
    @GET("https://upgrade.njyqkj0ksyz.com/upgrade_version")
    suspend fun getUpgradeVersion(@QueryMap @NotNull params: HashMap<String, String>): BaseResponse<UpdateVersionEntity>

    /**
     * TopicRepository passes its map (carrying cookieVal) through getHttpParams before it is
     * posted here as form fields. The result is a list of LiveItemBean.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/getRecentWatchedLiveRooms")
    @FormUrlEncoded
    suspend fun getRecentWatchedLiveRooms(@FieldMap @NotNull params: Map<String, String>): BaseResponse<List<LiveItemBean>>

    /**
     * A form post whose data is a ShopSwitchBean.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/IsAppMallOpen")
    @FormUrlEncoded
    suspend fun isAppMallOpen(@FieldMap @NotNull params: Map<String, String>): BaseResponse<ShopSwitchBean>
}
