package app.net.request;

import android.webkit.WebSettings;

import com.vellevik.lib_base.bean.AppBasicSettingBean;
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean;
import com.vellevik.lib_base.bean.CookieBean;
import com.vellevik.lib_base.bean.LiveItemBean;
import com.vellevik.lib_base.bean.MsgSettingBean;
import com.vellevik.lib_base.bean.ShopSwitchBean;
import com.vellevik.lib_base.network.BaseResponse;
import com.norvovia.bean.AppMatchLinkBean;
import com.norvovia.bean.BroadcastReminderSwitchBean;
import com.norvovia.bean.BusinessManagerInfoBean;
import com.norvovia.bean.HistoryTopicBean;
import com.norvovia.bean.IsNewLoginBean;
import com.norvovia.bean.JdtAreaBean;
import com.norvovia.bean.JdtCategoryBean;
import com.norvovia.bean.JdtProjectListBean;
import com.norvovia.bean.JdtShopLinkBean;
import com.norvovia.bean.JoinJdtBean;
import com.norvovia.bean.LoginInfoEntity;
import com.norvovia.bean.NewUserBean;
import com.norvovia.bean.TinkerUpdateInfo;
import com.norvovia.bean.TopicAttrBean;
import com.norvovia.bean.UpdateVersionEntity;
import com.norvovia.bean.WxAccessTokenBean;
import com.norvovia.bean.WxTokenBean;
import com.norvovia.uploadtool.SinkConfigInfoUrlBean;

import appcontext.AppContextHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface LiveApi {

    /**
     * Calls getTopicInfo, using the device's default WebView user agent when bit 1 of mask is set.
     */
    static Object getTopicInfo$default(LiveApi api, Map map, String userAgent, Continuation continuation, int mask, Object handler) {
        // A non-null handler marks a super call with default arguments, which this helper cannot
        // route.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTopicInfo");
        }
        // Only the value 2 in mask is tested, so params and continuation are always used as given.
        // The default user agent is read through AppContextHolder, which must already hold a
        // context before the first call.
        return api.getTopicInfo(map, (mask & 2) != 0 ? String.valueOf(WebSettings.getDefaultUserAgent(AppContextHolder.getContext())) : userAgent, continuation);
    }

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserLoginByPhone")
    @FormUrlEncoded
    Object loginByPhone(@FieldMap @NotNull Map<String, String> parmas,
            @NotNull Continuation<? super BaseResponse<CookieBean>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserLoginByPhoneV2")
    @FormUrlEncoded
    Object loginByPhoneV2(@FieldMap @NotNull Map<String, String> parmas,
            @NotNull Continuation<? super BaseResponse<CookieBean>> continuation);

    /**
     * 账号密码遭到修改时刷新cookie使用
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/AccountChanged")
    @FormUrlEncoded
    Object accountChanged(@FieldMap @NotNull Map<String, String> parmas,
            @NotNull Continuation<? super BaseResponse<CookieBean>> continuation);

    /**
     * The payload type is a wildcard, so callers cannot rely on any shape of the returned data.
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/SendAccountVerifiyCodeV3")
    @FormUrlEncoded
    Object sendAccountVerifyCode(@FieldMap @NotNull Map<String, String> parmas,
            @NotNull Continuation<? super BaseResponse<? extends Object>> continuation);

    //References the topic history.
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetTopicViewingHistory")
    @FormUrlEncoded
    Object getTopicViewingHistory(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<HistoryTopicBean>>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetTopicByVouch")
    @FormUrlEncoded
    Object getTopicByVouch(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<HistoryTopicBean>>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/IsFullscreen")
    @FormUrlEncoded
    Object isFullscreen(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<Boolean>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetDomain")
    @FormUrlEncoded
    Object getDomain(@FieldMap @NotNull Map<String, String> parmas,
            @NotNull Continuation<? super BaseResponse<String>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/shopLink")
    Object getJdtShopLink(@NotNull Continuation<? super BaseResponse<JdtShopLinkBean>> continuation);

    //登录注册获取验证码
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/SendNormalUserLoginVerifiyCode")
    @FormUrlEncoded
    Object sendLoginVerifyCode(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<String>> continuation);

    //一键登录获取
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserOneClickLoginByPhone")
    @FormUrlEncoded
    Object oneClickLoginByPhone(@FieldMap @NotNull HashMap<String, String> params,
            @NotNull Continuation<? super BaseResponse<CookieBean>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/IsNewLogin")
    @FormUrlEncoded
    Object isNewLogin(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<IsNewLoginBean>> continuation);

    //映射域名MatchLink
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/AppMatchLink")
    Object getAppMatchLink(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<AppMatchLinkBean>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserLoginByWeiXin")
    @FormUrlEncoded
    Object loginByWeiXin(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<CookieBean>> continuation);

    //根据直播间地址取直播间信息
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/GetTopicInfoByLiveUrl")
    @FormUrlEncoded
    Object getTopicInfoByLiveUrl(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<HistoryTopicBean>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/WechatAuth")
    @FormUrlEncoded
    Object wechatAuth(@FieldMap @NotNull HashMap<String, String> params,
            @NotNull Continuation<? super BaseResponse<CookieBean>> continuation);

    /**
     * This path shares a prefix with getBottomNavigaSetting, but it decodes only a Boolean, not
     * the setting bean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/bottomnaviga")
    Object getBottomNaviga(@QueryMap @NotNull Map<String, String> body,
            @NotNull Continuation<? super BaseResponse<Boolean>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/CommandRecognize")
    @FormUrlEncoded
    Object recognizeCommand(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<HistoryTopicBean>> continuation);

    /**
     * 微信授权token接口
     */
    @Nullable
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Object getWxAccessToken(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super WxAccessTokenBean> continuation);

    @Nullable
    @POST("https://liveauth.njyqkj0ksyz.com/api/v1/login/get_wx_token")
    Object getWxToken(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<WxTokenBean>> continuation);

    /**
     * 微信授权用户信息接口
     */
    @Nullable
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Object getWxUserInfo(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super LoginInfoEntity> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/user/hasInviteRelation")
    Object hasInviteRelation(@NotNull Continuation<? super BaseResponse<Boolean>> continuation);

    /**
     * 扫码绑定代理
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/agent/scanAppCode")
    Object scanAppCode(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<MsgSettingBean>> continuation);

    @Nullable
    @POST("https://zhibo-api.njyqkj0ksyz.com/v1/app-msg-setting/view")
    Object viewMsgSetting(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<MsgSettingBean>> continuation);

    /**
     * The RequestBody is sent unchanged, so the caller chooses its content type and encoding.
     */
    @Nullable
    @POST("https://zhibo-api.njyqkj0ksyz.com/v1/app-msg-setting/save")
    Object saveMsgSetting(@Body @NotNull RequestBody params,
            @NotNull Continuation<? super BaseResponse<MsgSettingBean>> continuation);

    /**
     * 获取用户关联的商户信息
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/user/businessManagerInfo")
    Object getBusinessManagerInfo(@NotNull Continuation<? super BaseResponse<BusinessManagerInfoBean>> continuation);

    /**
     * 获取公共城市列表
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/getCommonAreaList")
    Object getCommonAreaList(@NotNull Continuation<? super BaseResponse<? extends List<JdtAreaBean>>> continuation);

    /**
     * The signature asks for a HashMap rather than a Map, as joinJdt does, so callers must pass a
     * HashMap.
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/project/pageList")
    Object getJdtProjectPageList(@Body @NotNull HashMap<String, String> params,
            @NotNull Continuation<? super BaseResponse<JdtProjectListBean>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/project/category/list")
    Object getJdtCategoryList(@NotNull Continuation<? super BaseResponse<? extends List<JdtCategoryBean>>> continuation);

    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/jdt/user/join")
    Object joinJdt(@Body @NotNull HashMap<String, String> params,
            @NotNull Continuation<? super BaseResponse<JoinJdtBean>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/open/appSetting/getAppBasicSetting")
    Object getAppBasicSetting(@NotNull Continuation<? super BaseResponse<AppBasicSettingBean>> continuation);

    /**
     * 验证手机号账号是否存在
     */
    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/CheckNormalUser")
    @FormUrlEncoded
    Object checkNormalUser(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<NewUserBean>> continuation);

    //App推送设置开关
    @Nullable
    @POST("/VNLive/GetAppBroadcastReminderSwitch")
    @FormUrlEncoded
    Object getBroadcastReminderSwitch(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<BroadcastReminderSwitchBean>> continuation);

    /**
     *  检测热修复的配置相关
     */
    @Nullable
    @POST("https://upgrade.njyqkj0ksyz.com/hotfix_open/version_check")
    Object checkHotfixVersion(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<TinkerUpdateInfo>> continuation);

    @Nullable
    @POST
    Object postToDynamicUrl(
        @Url @NotNull String url,
        @Body @NotNull RequestBody params,
        @NotNull Continuation<? super BaseResponse<String>> continuation
    );

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_bottomnaviga_setting")
    Object getBottomNavigaSetting(@QueryMap @NotNull Map<String, String> body,
            @NotNull Continuation<? super BaseResponse<BottomNaviGaSettingBean>> continuation);

    @Nullable
    @GET
    Object getFromDynamicUrl(@Url @NotNull String url, @QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<SinkConfigInfoUrlBean>> continuation);

    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/topic/get_topic_attr_by_types")
    Object getTopicAttrByTypes(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<TopicAttrBean>>> continuation);

    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/topic/get_native_app_gray")
    Object getNativeAppGray(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<Boolean>> continuation);

    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/topic/video_app_config")
    Object getTopicInfo(@QueryMap @NotNull Map<String, String> params, @Header("User-Agent") @NotNull String userAgent,
            @NotNull Continuation<? super BaseResponse<? extends Object>> continuation);

    /**
     * Declared with HashMap, so a plain Map will not compile here.
     */
    @Nullable
    @GET("https://upgrade.njyqkj0ksyz.com/upgrade_version")
    Object getUpgradeVersion(@QueryMap @NotNull HashMap<String, String> params,
            @NotNull Continuation<? super BaseResponse<UpdateVersionEntity>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/getRecentWatchedLiveRooms")
    @FormUrlEncoded
    Object getRecentWatchedLiveRooms(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<LiveItemBean>>> continuation);

    @Nullable
    @POST("https://liveapi.njyqkj0ksyz.com/VNLive/IsAppMallOpen")
    @FormUrlEncoded
    Object isAppMallOpen(@FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<ShopSwitchBean>> continuation);

    /**
     * Gives callers a nested-class route to the same default-argument helper. It adds no logic of
     * its own.
     */
    final class DefaultImpls {
        public static Object getTopicInfo$default(LiveApi api, Map map, String userAgent, Continuation continuation, int mask, Object handler) {
            return LiveApi.getTopicInfo$default(api, map, userAgent, continuation, mask, handler);
        }
    }
}
