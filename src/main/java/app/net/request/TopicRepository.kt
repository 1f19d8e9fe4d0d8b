package app.net.request

import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.bean.WxTokenBean
import com.norvovia.utils.HttpParamsUtils
import com.vellevik.lib_base.bean.AppBasicSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.requestOnIo as request

/**
 * The live-side requests of the app (login cookie, viewing history, scan links, domain, app
 * settings), each sent through [liveApi] on the IO dispatcher. A failed call comes back as a
 * failed [BaseResponse] with a RequestResponseCode code, never as a throw.
 */
object TopicRepository {

    /** The LiveApi service, built on first use. */
    val liveApi: LiveApi by lazy { NetWorkHttpManager.create(LiveApi::class.java) }

    /** Matches a scanned or pasted link (`zbid`, `link`, `region`) to what it opens. */
    suspend fun matchAppLink(params: HashMap<String, String>): BaseResponse<AppMatchLinkBean>? =
        request { liveApi.getAppMatchLink(params) }

    /** Binds the agent code of a scanned link (`path`) to the room (`zbId`). */
    suspend fun bindAgentCode(map: HashMap<String, String>): BaseResponse<MsgSettingBean>? =
        request { liveApi.scanAppCode(map) }

    /** Reads the push-message settings of the app (`appid`). */
    suspend fun fetchMsgSetting(params: HashMap<String, String>): BaseResponse<MsgSettingBean> =
        request { liveApi.viewMsgSetting(params) }

    /** The login cookie of the account named by `cookieVal`. */
    suspend fun getCookieInfo(params: HashMap<String, String>): BaseResponse<CookieBean> =
        request { liveApi.accountChanged(HttpParamsUtils.getHttpParams(params)) }

    /** The rooms the user watched last (`cookieVal`). */
    suspend fun getRecentWatchedLiveRooms(params: HashMap<String, String>): BaseResponse<List<LiveItemBean>> =
        request { liveApi.getRecentWatchedLiveRooms(HttpParamsUtils.getHttpParams(params)) }

    /** One page of the topic viewing history (`pageindex`, `pagesize`, `cookieVal`, `isDemo`). */
    suspend fun fetchTopicHistory(params: HashMap<String, String>): BaseResponse<List<HistoryTopicBean>> =
        request { liveApi.getTopicViewingHistory(HttpParamsUtils.getHttpParams(params)) }

    /** Exchanges a WeChat login code for the WeChat token. */
    suspend fun requestWxToken(params: HashMap<String, String>): BaseResponse<WxTokenBean> =
        request { liveApi.getWxToken(params) }

    /** The H5 domain of a room (`zbId`). */
    suspend fun getDomainByZbId(params: Map<String, String>): BaseResponse<String> =
        request { liveApi.getDomain(HttpParamsUtils.getHttpParams(HashMap(params))) }

    /** The app's basic settings (login method...). */
    suspend fun fetchAppBasicSetting(): BaseResponse<AppBasicSettingBean> =
        request { liveApi.getAppBasicSetting() }

    /** The player settings of a topic (`topicId`), read to choose the native player or the H5 page. */
    suspend fun getTopicInfo(topicId: String): BaseResponse<Any> =
        request { liveApi.getTopicInfo(HttpParamsUtils.getHttpParams(hashMapOf("topicId" to topicId))) }

    /** Whether this device and app version play the room's topic in the native player. */
    suspend fun checkNativePlayer(
        zbid: String, vzId: String, topicId: String, appVersion: String, playerVersion: String,
        phoneManufacturer: String, phoneModel: String, appSystem: String,
    ): BaseResponse<Boolean> = request {
        liveApi.getNativeAppGray(HttpParamsUtils.getHttpParams(hashMapOf(
            "zbid" to zbid, "vzId" to vzId, "topicId" to topicId, "appVersion" to appVersion,
            "playerVersion" to playerVersion, "phoneManufacturer" to phoneManufacturer,
            "phoneModel" to phoneModel, "appSystem" to appSystem,
        )))
    }

    /** The room the H5 pages show for a stored room (`zbId`). */
    suspend fun postZbId(params: HashMap<String, String>): BaseResponse<String> =
        request { liveApi.postZbId(HttpParamsUtils.getHttpParams(params)) }
}
