/*
 * Declares HomeApi, a Retrofit service for the home page, live lists, site settings, shop and
 * points requests. Each method is a suspend call that Retrofit turns into one HTTP request, and
 * the reply body is parsed into a BaseResponse of the named type. Most methods put an absolute
 * address in their annotation, which Retrofit uses in place of the client's base host. The first
 * five methods take their full address from the caller through @Url instead. Callers build every
 * query, form or body map themselves.
 */
package app.net.request

import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.bean.CategoryBean
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.IntegralBasicBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.MainBottomMenuListBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.bean.PointsMallBean
import com.norvovia.bean.PrivateDomainTrafficSettingBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.SiteAttributeValueCacheBean
import com.norvovia.bean.SiteInfoBean
import com.norvovia.bean.SiteInfoByIdBean
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.StoreSettingBean
import com.norvovia.bean.TopicBean

import app.template.TemplateStore

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface HomeApi {

    @Nullable
    @POST
    @FormUrlEncoded
    suspend fun postChannelList(@Url @NotNull url: String, @FieldMap @NotNull params: Map<String, String>): BaseResponse<List<ChannelBean>>

    /**
     * This is the same form POST to a caller-given address as postChannelList; only the parsed
     * item type, CategoryBean, differs.
     */
    @Nullable
    @POST
    @FormUrlEncoded
    suspend fun postCategoryList(@Url @NotNull url: String, @FieldMap @NotNull params: Map<String, String>): BaseResponse<List<CategoryBean>>

    /**
     * This is the same caller-addressed form POST, with the data read as TopicBean items.
     */
    @Nullable
    @POST
    @FormUrlEncoded
    suspend fun postTopicList(@Url @NotNull url: String, @FieldMap @NotNull params: Map<String, String>): BaseResponse<List<TopicBean>>

    /**
     * This is the same caller-addressed form POST, with the data read as MiniVideoBean items.
     */
    @Nullable
    @POST
    @FormUrlEncoded
    suspend fun postMiniVideoList(@Url @NotNull url: String, @FieldMap @NotNull params: Map<String, String>): BaseResponse<List<MiniVideoBean>>

    /**
     * The data is typed Any, so the converter gives it no target class, and callers get whatever
     * it builds for untyped JSON.
     */
    @Nullable
    @POST
    @FormUrlEncoded
    suspend fun postDynamicAction(@Url @NotNull url: String, @FieldMap @NotNull params: Map<String, String>): BaseResponse<Any>

    /**
     * This returns the same TemplateStore type as getIndexTemplateData but from a separate path.
     * The map goes into the query string.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_use_indextemplate_data_pv")
    suspend fun getIndexTemplateDataPv(@QueryMap @NotNull commonParameters: Map<String, String>): BaseResponse<TemplateStore>

    /**
     * This reads the topic categories as a plain GET whose parameters go in the query string.
     */
    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/wx/topic/get_topic_category")
    suspend fun getTopicCategory(@QueryMap @NotNull params: Map<String, String>): BaseResponse<List<CategoryBean>>

    /**
     * The reply data is parsed into SiteInfoByIdBean.
     */
    @Nullable
    @GET("https://live-cptapi.njyqkj0ksyz.com/home/api/Generalize/SiteInfoById")
    suspend fun getSiteInfoById(@QueryMap @NotNull params: Map<String, String>): BaseResponse<SiteInfoByIdBean>

    /**
     * getBaseInfo calls the same path with the same kind of query. Here the data is parsed into
     * SiteInfoModuleBean, so the one response can be read typed or as a TemplateStore.
     */
    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/wx/indextemplate/get_siteinfomodule_data")
    suspend fun getSiteInfoModuleData(@QueryMap @NotNull params: Map<String, String>): BaseResponse<SiteInfoModuleBean>

    /** The same site module data as a JSON tree, with the asking user (`userInfo`) the Mine page reads. */
    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/wx/indextemplate/get_siteinfomodule_data")
    suspend fun getBaseInfo(@QueryMap @NotNull params: Map<String, String>): BaseResponse<TemplateStore>

    //Agent Add
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/customer/bindAgent")
    suspend fun bindAgent(@Body @NotNull params: Map<String, String>): BaseResponse<Any>

    //直播列表头部是否显示现场直播
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/livePage/getShowTpIds")
    suspend fun getShowTpIds(@QueryMap @NotNull params: Map<String, String>): BaseResponse<List<String>>

    //直播列表分页有没有数据（检测商户代理的直播间id）
    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/health/v1/h5/livePage/getAgentAllTp")
    suspend fun getAgentAllTp(@Body @NotNull params: Map<String, String>): BaseResponse<List<TopicBean>>
    //直播列表头部是否显示现场直播
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/livePage/getCategoryVisibleTpIds")
    suspend fun getCategoryVisibleTpIds(@QueryMap @NotNull params: Map<String, String>): BaseResponse<List<String>>

    /**
     * The reply data is parsed into a GeneralizeruleBean.
     */
    @Nullable
    @GET("https://live-cptapi.njyqkj0ksyz.com/home/api/Generalize/Generalizerule")
    suspend fun getGeneralizeRule(@QueryMap @NotNull params: Map<String, String>): BaseResponse<GeneralizeruleBean>

    //商品专区——商品列表
    @Nullable
    @GET("https://shop.njyqkj0ksyz.com/api/v2/product/getproductlistbyindex")
    suspend fun getProductListByIndex(@QueryMap @NotNull params: Map<String, String>): BaseResponse<List<ShopBean>>

    /**
     * The map is sent as query parameters, and the data comes back as one FollowInfoBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/health/v1/h5/customer/getFollowInfo")
    suspend fun getFollowInfo(@QueryMap @NotNull map: Map<String, String>): BaseResponse<FollowInfoBean>

    /**
     * The data comes back as one IntegralBasicBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/integral/v1/h5/basic/getIntegralBasic")
    suspend fun getIntegralBasic(@QueryMap @NotNull params: Map<String, String>): BaseResponse<IntegralBasicBean>

    @Nullable
    @POST("https://wx.njyqkj0ksyz.com/liveajax/savefocus")
    @FormUrlEncoded
    suspend fun saveFocus(@FieldMap @NotNull commonParameters: Map<String, String>): BaseResponse<Any>

    @Nullable
    @POST("https://wx.njyqkj0ksyz.com/marketing/wx/v1/public/private_domain/drainage/detail")
    suspend fun getPrivateDomainDrainageDetail(@Body @NotNull params: Map<String, String>): BaseResponse<PrivateDomainTrafficSettingBean>

    /**
     * The map goes into the query string, and the data comes back as a MainBottomMenuListBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/bottomnaviga_info")
    suspend fun getBottomNavigaInfo(@QueryMap @NotNull body: Map<String, String>): BaseResponse<MainBottomMenuListBean>

    /**
     * The data comes back as a StoreSettingBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/shop/v3/H5/shop/product/getStoreSetting")
    suspend fun getStoreSetting(@QueryMap @NotNull params: Map<String, String>): BaseResponse<StoreSettingBean>

    /**
     * The data comes back as a list of PointsMallBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/integral/v1/h5/activity/getMainIntegralActivityList")
    suspend fun getMainIntegralActivityList(@QueryMap @NotNull commonParameters: Map<String, String>): BaseResponse<List<PointsMallBean>>

    /**
     * The data is a list of id strings.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/shop/v3/H5/shop/product/getMainPageProductIds")
    suspend fun getMainPageProductIds(@QueryMap @NotNull params: Map<String, String>): BaseResponse<List<String>>

    @Nullable
    @POST("https://live-gw.njyqkj0ksyz.com/integral/v1/h5/activity/checkIntegralActivity")
    suspend fun checkIntegralActivity(@Body @NotNull commonParameters: Map<String, String>): BaseResponse<Any>

    /**
     * This uses a separate path from getIndexTemplateDataPv, yet both parse into TemplateStore.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_use_indextemplate_data")
    suspend fun getIndexTemplateData(@QueryMap @NotNull commonParameters: Map<String, String>): BaseResponse<TemplateStore>

    /**
     * The data is parsed into NativeUserInfoBean.
     */
    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/wx/indextemplate/get_user_info")
    suspend fun getNativeUserInfo(@QueryMap @NotNull commonParameters: Map<String, String>): BaseResponse<NativeUserInfoBean>

    /**
     * The data is parsed into SiteAttributeValueCacheBean.
     */
    @Nullable
    @GET("https://live-liveapi.njyqkj0ksyz.com/api/v1/siteinfo/get_site_attribute_value_cache")
    suspend fun getSiteAttributeValueCache(@QueryMap @NotNull params: Map<String, String>): BaseResponse<SiteAttributeValueCacheBean>

    /**
     * The data is parsed into InuseTemplateBean.
     */
    @Nullable
    @GET("https://live-gw.njyqkj0ksyz.com/generic/v1/wx/indexTemplate/get_inusetemplate")
    suspend fun getInUseTemplate(@QueryMap @NotNull params: Map<String, String>): BaseResponse<InuseTemplateBean>

    /**
     * This is a GET with query parameters, and its data is parsed into SiteInfoBean.
     */
    @Nullable
    @GET("https://live-play.njyqkj0ksyz.com/api/live/get_site_info")
    suspend fun getSiteInfo(@QueryMap @NotNull params: Map<String, String>): BaseResponse<SiteInfoBean>

    /**
     * Changes the user's parent (agent). The code names no path for this endpoint, so the method
     * carries no HTTP annotation yet and its call comes back as a failure (code "1000").
     */
    suspend fun changeParent(@Body @NotNull params: Map<String, String>): BaseResponse<Any>
}
