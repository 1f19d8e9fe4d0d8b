/*
 * Wraps a lazily created HomeApi service so that callers fetch home-page data as suspend calls
 * that always hand back a BaseResponse instead of throwing. Most methods pass the caller's map
 * through HttpParamsUtils.getHttpParams and then make one HomeApi call inside request. request
 * moves the work onto Dispatchers.IO and turns any exception into an error response. Methods that
 * take a url pass it to the service as a dynamic address, with null becoming an empty string.
 * getBottomMenu also checks the menu it gets back and may start Flutter engine prewarming before
 * it returns.
 */
package app.net.request


import app.flutter.FlutterEngineManager
import app.template.TemplateStore

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.toRequestErrorResponse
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
import com.norvovia.utils.HttpParamsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext





import com.google.gson.JsonObject


object HomeManager {
    /**
     * Public constant; preloadEngineIfNeeded compares each menu's type against it to decide
     * whether to prewarm.
     */
    const val DEFAULT_MENU_TYPE = "27"
    /**
     * Kotlin's default lazy mode is synchronized, so the service is created once, on first access,
     * even when several coroutines reach it together.
     */
    private val apiLazy = lazy { NetWorkHttpManager.create(HomeApi::class.java) }
    /** The HomeApi service that every call here, and the request helpers of this package, use. */
    val service: HomeApi
        get() = apiLazy.value

    /**
     * Unlike the other methods, this one builds its map by hand with only two keys, fixes terminal
     * to "1" and skips HttpParamsUtils. The also block runs only after a successful call, still on
     * the IO dispatcher inside request; it.data may be null.
     */
    suspend fun getBottomMenu(siteStatus: String): BaseResponse<MainBottomMenuListBean> = request {
        service.getBottomNavigaInfo(hashMapOf("zbid" to siteStatus, "terminal" to "1")).also { preloadEngineIfNeeded(siteStatus, it.data) }
    }

    // Warms up the Flutter engine only when the bottom menu contains a menu of the default type
    internal fun preloadEngineIfNeeded(siteStatus: String, bean: MainBottomMenuListBean?) {
        // A blank siteStatus skips prewarming, since it is the only argument prewarmLiveRoom
        // receives.
        if (siteStatus.isBlank()) {
            return
        }
        // The == true check folds a null bean or null menus into false. For example, menu types
        // ["3", "27"] trigger a prewarm, while an empty list does not.
        if (bean?.menus?.any { it.type == DEFAULT_MENU_TYPE } == true) {
            // runCatching swallows any prewarm failure, so the menu response still reaches the
            // caller unchanged.
            runCatching { FlutterEngineManager.prewarmLiveRoom(siteStatus) }
        }
    }

    /**
     * The caller's map goes through HttpParamsUtils.getHttpParams before the call, as in each
     * map-based method below.
     */
    suspend fun getPointsMall(hashMap: HashMap<String, String>): BaseResponse<List<PointsMallBean>> = request {
        service.getMainIntegralActivityList(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getSearchHints(hashMap: HashMap<String, String>): BaseResponse<List<String>> = request {
        service.getShowTpIds(HttpParamsUtils.getHttpParams(hashMap))
    }

    /**
     * Makes the same getShowTpIds call with the same parameter handling as getSearchHints.
     */
    suspend fun getTagList(hashMap: HashMap<String, String>): BaseResponse<List<String>> = request {
        service.getShowTpIds(HttpParamsUtils.getHttpParams(hashMap))
    }

    /**
     * The data stays a raw Gson JsonObject and is not mapped to a bean, so the caller reads its
     * fields.
     */
    suspend fun getBaseInfo(hashMap: HashMap<String, String>): BaseResponse<JsonObject> = request {
        service.getBaseInfo(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getSiteAttributes(hashMap: HashMap<String, String>): BaseResponse<SiteAttributeValueCacheBean> = request {
        service.getSiteAttributeValueCache(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getSiteInfo(hashMap: HashMap<String, String>): BaseResponse<SiteInfoBean> = request {
        service.getSiteInfo(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getSiteInfoById(hashMap: HashMap<String, String>): BaseResponse<SiteInfoByIdBean> = request {
        service.getSiteInfoById(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getUserInfo(hashMap: HashMap<String, String>): BaseResponse<NativeUserInfoBean> = request {
        service.getNativeUserInfo(HttpParamsUtils.getHttpParams(hashMap))
    }

    /**
     * The index template data is parsed straight into the app's TemplateStore type.
     */
    suspend fun getSettings(hashMap: HashMap<String, String>): BaseResponse<TemplateStore> = request {
        service.getIndexTemplateDataPv(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getSiteModules(hashMap: HashMap<String, String>): BaseResponse<SiteInfoModuleBean> = request {
        service.getSiteInfoModuleData(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getStoreSetting(hashMap: HashMap<String, String>): BaseResponse<StoreSettingBean> = request {
        service.getStoreSetting(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getInUseTemplate(hashMap: HashMap<String, String>): BaseResponse<InuseTemplateBean> = request {
        service.getInUseTemplate(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getPrivateDomainTraffic(hashMap: HashMap<String, String>): BaseResponse<PrivateDomainTrafficSettingBean> = request {
        service.getPrivateDomainDrainageDetail(HttpParamsUtils.getHttpParams(hashMap))
    }

    /**
     * The data is typed Any, so callers get no typed payload from this post.
     */
    suspend fun postAction(hashMap: HashMap<String, String>): BaseResponse<Any> = request {
        service.saveFocus(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun postTopicAction(url: String?, hashMap: HashMap<String, String>): BaseResponse<Any> = request {
        val params = HttpParamsUtils.getHttpParams(hashMap)
        // A null url becomes empty and any trailing slashes are trimmed before the fixed path is
        // added. For example, "host/" gives "host/liveajax/TopicIsExist", and null gives
        // "/liveajax/TopicIsExist".
        service.postDynamicAction(url.orEmpty().trimEnd('/') + "/liveajax/TopicIsExist", params)
    }

    suspend fun postForm(hashMap: HashMap<String, String>): BaseResponse<Any> = request {
        service.bindAgent(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun postRequest(hashMap: HashMap<String, String>): BaseResponse<Any> = request {
        service.checkIntegralActivity(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getTopicsByTag(hashMap: HashMap<String, String>): BaseResponse<List<TopicBean>> = request {
        service.getAgentAllTp(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getKeywords(hashMap: HashMap<String, String>): BaseResponse<List<String>> = request {
        service.getCategoryVisibleTpIds(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getTopicList(url: String?, hashMap: HashMap<String, String>): BaseResponse<List<TopicBean>> = request {
        // The url is passed as given, null becoming "", with no slash trimming, unlike
        // postTopicAction.
        service.postTopicList(url.orEmpty(), HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getChannelList(url: String?, hashMap: HashMap<String, String>): BaseResponse<List<ChannelBean>> = request {
        service.postChannelList(url.orEmpty(), HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getFollowInfo(hashMap: HashMap<String, String>): BaseResponse<FollowInfoBean> = request {
        service.getFollowInfo(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getGeneralizeRule(hashMap: HashMap<String, String>): BaseResponse<GeneralizeruleBean> = request {
        service.getGeneralizeRule(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getIntegralBasic(hashMap: HashMap<String, String>): BaseResponse<IntegralBasicBean> = request {
        service.getIntegralBasic(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getMiniVideos(url: String?, hashMap: HashMap<String, String>): BaseResponse<List<MiniVideoBean>> = request {
        // Same url handling as getTopicList: null becomes an empty string and nothing is trimmed.
        service.postMiniVideoList(url.orEmpty(), HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getCategories(url: String?, hashMap: HashMap<String, String>): BaseResponse<List<CategoryBean>> = request {
        service.postCategoryList(url.orEmpty(), HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getCategoryByParams(hashMap: HashMap<String, String>): BaseResponse<List<CategoryBean>> = request {
        service.getTopicCategory(HttpParamsUtils.getHttpParams(hashMap))
    }

    suspend fun getShops(hashMap: HashMap<String, String>): BaseResponse<List<ShopBean>> = request {
        service.getProductListByIndex(HttpParamsUtils.getHttpParams(hashMap))
    }

    /** The ids of the products shown on the main page (`zbId`, `storeId`, `proIds`, `agentCategoryId`). */
    suspend fun getMainPageProductIds(hashMap: HashMap<String, String>): BaseResponse<List<String>> = request {
        service.getMainPageProductIds(HttpParamsUtils.getHttpParams(hashMap))
    }

    // Runs the call on the IO dispatcher and turns any failure into an error response with a matching code
    private suspend inline fun <T> request(crossinline block: suspend () -> BaseResponse<T>): BaseResponse<T> =
        withContext(Dispatchers.IO) {
            // withContext keeps the network call off the caller's dispatcher. The block is
            // crossinline because it runs inside the withContext lambda, where a non-local return
            // is not allowed.
            try {
                // A successful block result, including one carrying a server-side error code, is
                // returned as is; only thrown exceptions reach the catch.
                block()
            } catch (e: Exception) {
                // The shared mapping to RequestResponseCode's codes (its order keeps each narrower
                // exception above the wider one).
                e.toRequestErrorResponse()
            }
        }
}
