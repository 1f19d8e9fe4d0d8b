package app.content.request

import app.net.request.LiveApi
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.bean.JoinJdtBean
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.utils.HttpParamsUtils
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.requestOnIo
import com.vellevik.lib_base.network.withFailureMessage
import kotlinx.coroutines.coroutineScope

/**
 * Holds the LiveApi service the request helpers of this package use, and the calls the screens
 * make through them (login, scan links, push settings, history, mall switch). Every call hands
 * back a [BaseResponse]; a failure is a failed response with a RequestResponseCode code.
 */
object ApiClientHolder {

    /** The LiveApi service, built on first use. */
    val service: LiveApi by lazy { NetWorkHttpManager.create(LiveApi::class.java) }

    /** Matches a scanned link (`zbid`, `link`, `region`) to what it opens. */
    suspend fun appMatchLink(map: HashMap<String, String>): BaseResponse<AppMatchLinkBean> =
        coroutineScope { AppMatchLinkRequest(map) }

    /** Saves the push-message settings, given as their JSON text. */
    suspend fun saveMsgSetting(json: String): BaseResponse<MsgSettingBean> =
        coroutineScope { MsgSettingRequest(json)(this) }

    /** Reads the push-message settings (`appid`). */
    suspend fun getMsgSetting(map: HashMap<String, String>): BaseResponse<MsgSettingBean> =
        coroutineScope { msgSettingCoroutine(map) }

    /** Binds the room (`zbId`) named by a web page's scanned path (`path`). */
    suspend fun bindPath(map: HashMap<String, String>): BaseResponse<MsgSettingBean> =
        request { service.scanAppCode(map) }

    /** Switches to the account of `cookieVal` and returns its login cookie. */
    suspend fun changeAccount(map: HashMap<String, String>): BaseResponse<CookieBean> =
        request { service.accountChanged(HttpParamsUtils.getHttpParams(map)) }

    /** Recognises a share command (`url`, `cookieVal`, `isDemo`) as a topic. */
    suspend fun getCommandRecognize(map: HashMap<String, String>): BaseResponse<HistoryTopicBean> =
        request { service.recognizeCommand(HttpParamsUtils.getHttpParams(map)) }

    /** One page of the topic viewing history. */
    suspend fun getTopicViewingHistory(params: HashMap<String, String>): BaseResponse<List<HistoryTopicBean>> =
        coroutineScope { HistoryTopicListRequest(params) }

    /** Whether the room's mall is open (`zbid`, `isDemo`). */
    suspend fun getShopSwitch(map: HashMap<String, String>): BaseResponse<ShopSwitchBean> =
        request { service.isAppMallOpen(HttpParamsUtils.getHttpParams(map)) }

    /** The bottom-navigation setting of a room. */
    suspend fun getBottomNaviSetting(zbid: String): BaseResponse<BottomNaviGaSettingBean> =
        coroutineScope { BottomNaviGaSettingRequest(zbid) }

    /** Logs in with the code of the WeChat authorisation. */
    suspend fun loginByWechatCode(code: String): BaseResponse<CookieBean> =
        request { service.wechatAuth(HttpParamsUtils.getHttpParams(hashMapOf("code" to code))) }

    /**
     * Logs in with the code of a WeChat login. An account the server doesn't know yet
     * (`hasAccount` false) comes back as a new user, who binds a phone before the session is saved.
     */
    suspend fun wechatLogin(code: String): BaseResponse<LoginInfoEntity> = request {
        val r = service.loginByWeiXin(HttpParamsUtils.getHttpParams(hashMapOf("code" to code)))
        val c = r.data
        BaseResponse(r.isok, r.code, c?.let {
            LoginInfoEntity(it.hasAccount == false, it.id, it.nickname, it.headimgurl, it.key, it.domain,
                it.encryId, it.openid, it.unionid, it.phone, it.authorization)
        }, r.msg, null)
    }

    /** Binds a phone (`phone`, `code`) to the WeChat account that [authorization] belongs to. */
    suspend fun bindAccountPhone(phone: String, code: String, authorization: String): BaseResponse<Boolean> =
        request { service.bindAccountPhone(hashMapOf("phone" to phone, "code" to code), authorization) }

    /** Joins with an invite code; `success` in the reply says whether it was accepted. */
    suspend fun joinJdt(inviteCode: String): BaseResponse<JoinJdtBean> =
        request { service.joinJdt(hashMapOf("inviteCode" to inviteCode)) }

    /** Logs in with a phone and the code sent to it (`phone`, `code`, `appid`). */
    suspend fun phoneLoginV2(map: HashMap<String, String>): BaseResponse<CookieBean> =
        request { service.loginByPhoneV2(HttpParamsUtils.getHttpParams(map)) }

    /** Sends a login code to a phone (`phone`, `app`). */
    suspend fun sendVerifyCode(map: HashMap<String, String>): BaseResponse<String> =
        coroutineScope { ParamsStringRequest(map)(this) }

    /** Sends an account code to a phone (`phone`, `appid`). */
    suspend fun sendSMSCode(map: HashMap<String, String>): BaseResponse<Any> =
        request { service.sendAccountVerifyCode(HttpParamsUtils.getHttpParams(map)) }

    /** Logs in with a one-click login token. */
    suspend fun loginWithToken(token: String): BaseResponse<CookieBean> =
        coroutineScope { LoginTokenCookieRequest(token) }

    /** Whether the user already has an invite relation. */
    suspend fun checkInviteRelation(): BaseResponse<Boolean> =
        request { service.hasInviteRelation() }

    // A reply without a failure message gets one naming its code
    private suspend fun <T> request(block: suspend () -> BaseResponse<out T>): BaseResponse<T> =
        requestOnIo { block().withFailureMessage() }
}
