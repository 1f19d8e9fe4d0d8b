package app.net.request;

import com.vellevik.lib_base.network.BaseResponse;
import com.norvovia.bean.CategoryBean;
import com.norvovia.bean.ChannelBean;
import com.norvovia.bean.FollowInfoBean;
import com.norvovia.bean.GeneralizeruleBean;
import com.norvovia.bean.IntegralBasicBean;
import com.norvovia.bean.InuseTemplateBean;
import com.norvovia.bean.MainBottomMenuListBean;
import com.norvovia.bean.MiniVideoBean;
import com.norvovia.bean.NativeUserInfoBean;
import com.norvovia.bean.PointsMallBean;
import com.norvovia.bean.PrivateDomainTrafficSettingBean;
import com.norvovia.bean.ShopBean;
import com.norvovia.bean.SiteAttributeValueCacheBean;
import com.norvovia.bean.SiteInfoBean;
import com.norvovia.bean.SiteInfoByIdBean;
import com.norvovia.bean.SiteInfoModuleBean;
import com.norvovia.bean.StoreSettingBean;
import com.norvovia.bean.TopicBean;

import app.template.TemplateStore;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Same Retrofit suspend convention: a trailing Continuation, and an Object return holding either
 * the result or the suspension marker. Methods with a full URL ignore the base URL. Hosts differ
 * per method, so moving one endpoint does not move the others.
 */
public interface HomeApi {

    @Nullable
    @POST
    @FormUrlEncoded
    Object postChannelList(@Url @NotNull String url, @FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<ChannelBean>>> continuation);

    @Nullable
    @POST
    @FormUrlEncoded
    Object postCategoryList(@Url @NotNull String url, @FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<CategoryBean>>> continuation);

    @Nullable
    @POST
    @FormUrlEncoded
    Object postTopicList(@Url @NotNull String url, @FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<TopicBean>>> continuation);

    @Nullable
    @POST
    @FormUrlEncoded
    Object postMiniVideoList(@Url @NotNull String url, @FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<MiniVideoBean>>> continuation);

    /**
     * The response data is untyped, so each caller decides what, if anything, to read from it.
     */
    @Nullable
    @POST
    @FormUrlEncoded
    Object postDynamicAction(@Url @NotNull String url, @FieldMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends Object>> continuation);

    /**
     * Takes the same query and returns the same type as getIndexTemplateData, with only the path
     * differing. A change to TemplateStore affects both.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_use_indextemplate_data_pv")
    Object getIndexTemplateDataPv(@QueryMap @NotNull Map<String, String> commonParameters,
            @NotNull Continuation<? super BaseResponse<TemplateStore>> continuation);

    /**
     * Decodes the same CategoryBean list as postCategoryList, but from a fixed GET endpoint with
     * query parameters.
     */
    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/wx/topic/get_topic_category")
    Object getTopicCategory(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<CategoryBean>>> continuation);

    @Nullable
    @GET("https://live-cptapi.njyqkj0ksyz.com/home/api/Generalize/SiteInfoById")
    Object getSiteInfoById(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<SiteInfoByIdBean>> continuation);

    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/wx/indextemplate/get_siteinfomodule_data")
    Object getSiteInfoModuleData(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<SiteInfoModuleBean>> continuation);

    //Agent Add
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/customer/bindAgent")
    Object bindAgent(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends Object>> continuation);

    //直播列表头部是否显示现场直播
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/livePage/getShowTpIds")
    Object getShowTpIds(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<String>>> continuation);

    //直播列表分页有没有数据（检测商户代理的直播间id）
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/livePage/getAgentAllTp")
    Object getAgentAllTp(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<TopicBean>>> continuation);
    //直播列表头部是否显示现场直播
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/livePage/getCategoryVisibleTpIds")
    Object getCategoryVisibleTpIds(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<String>>> continuation);

    @Nullable
    @GET("https://live-cptapi.njyqkj0ksyz.com/home/api/Generalize/Generalizerule")
    Object getGeneralizeRule(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<GeneralizeruleBean>> continuation);

    //商品专区——商品列表
    @Nullable
    @GET("https://shop.njyqkj0ksyz.com/api/v2/product/getproductlistbyindex")
    Object getProductListByIndex(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<ShopBean>>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/customer/getFollowInfo")
    Object getFollowInfo(@QueryMap @NotNull Map<String, String> map,
            @NotNull Continuation<? super BaseResponse<FollowInfoBean>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/integral/v1/h5/basic/getIntegralBasic")
    Object getIntegralBasic(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<IntegralBasicBean>> continuation);

    @Nullable
    @POST("https://wx.njyqkj0ksyz.com/liveajax/savefocus")
    @FormUrlEncoded
    Object saveFocus(@FieldMap @NotNull Map<String, String> commonParameters,
            @NotNull Continuation<? super BaseResponse<? extends Object>> continuation);

    @Nullable
    @POST("https://wx.njyqkj0ksyz.com/marketing/wx/v1/public/private_domain/drainage/detail")
    Object getPrivateDomainDrainageDetail(@Body @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<PrivateDomainTrafficSettingBean>> continuation);

    /**
     * Shares the bottom-navigation path prefix with two LiveApi methods but decodes
     * MainBottomMenuListBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/bottomnaviga_info")
    Object getBottomNavigaInfo(@QueryMap @NotNull Map<String, String> body,
            @NotNull Continuation<? super BaseResponse<MainBottomMenuListBean>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/shop/v3/H5/shop/product/getStoreSetting")
    Object getStoreSetting(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<StoreSettingBean>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/integral/v1/h5/activity/getMainIntegralActivityList")
    Object getMainIntegralActivityList(@QueryMap @NotNull Map<String, String> commonParameters,
            @NotNull Continuation<? super BaseResponse<? extends List<PointsMallBean>>> continuation);

    /**
     * Ids arrive as strings, not numbers.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/shop/v3/H5/shop/product/getMainPageProductIds")
    Object getMainPageProductIds(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<? extends List<String>>> continuation);

    /**
     * The payload is untyped, so only success or failure can be read from the type.
     */
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/integral/v1/h5/activity/checkIntegralActivity")
    Object checkIntegralActivity(@Body @NotNull Map<String, String> commonParameters,
            @NotNull Continuation<? super BaseResponse<? extends Object>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_use_indextemplate_data")
    Object getIndexTemplateData(@QueryMap @NotNull Map<String, String> commonParameters,
            @NotNull Continuation<? super BaseResponse<TemplateStore>> continuation);

    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/wx/indextemplate/get_user_info")
    Object getNativeUserInfo(@QueryMap @NotNull Map<String, String> commonParameters,
            @NotNull Continuation<? super BaseResponse<NativeUserInfoBean>> continuation);

    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/siteinfo/get_site_attribute_value_cache")
    Object getSiteAttributeValueCache(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<SiteAttributeValueCacheBean>> continuation);

    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_inusetemplate")
    Object getInUseTemplate(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<InuseTemplateBean>> continuation);

    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/live/get_site_info")
    Object getSiteInfo(@QueryMap @NotNull Map<String, String> params,
            @NotNull Continuation<? super BaseResponse<SiteInfoBean>> continuation);
}
