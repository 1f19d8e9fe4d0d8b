/*
 * Backs the app's web-page hosts by turning scanned links, page messages and push settings into
 * server requests through ApiClientHolder. It updates the stored session and the selected live
 * room, and reports results through flows that the page host collects. A scan goes to
 * onScanQrcode, which asks the server to match the link. Depending on the link type, it then opens
 * a topic or agent page, or binds the link through the hosting web fragment's own model via
 * bindPath. bindPath and accountChanged emit into bindStateFlow and cookieStateFlow, which uiEvent
 * merges into one reload signal. uiState mirrors the inherited loadingFlow, which showLoading and
 * hideLoading set around each request.
 */
package com.norvovia.viewmodel

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.MessageEvent
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.R
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.AppPlayerTopicInfoBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.PushDialog
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.JPushNotificationUtils
import com.norvovia.utils.ShareTokenLinkUtils
import com.norvovia.utils.TeenModeManager
import app.dialog.DialogUtils as ConfirmDialog
import app.content.request.ApiClientHolder
import app.liveroom.notify.ActivityStack as AppActivityManager
import app.liveroom.notify.EventBus as AppEventBus
import app.melrarix.GsonUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import appcontext.AppContextHolder
import com.vellevik.lib_base.bean.LiveSubscribeBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** What the web page host shows: whether a request of this model is running. */
data class WebUiState(val isLoading: Boolean = false)

/** A topic the page may not go on with: the dialog's title and text; confirming closes the page. */
data class TopicClickState(val title: String, val content: String)

/** The live room whose updates were just subscribed; [title] names it in the confirmation. */
data class SubscribeState(val title: String)

/**
 * Keeps per-page state (retry counters, URLs, scan region) beside the request methods. These are
 * plain vars with no synchronization, read and written by the page host.
 */
class BaseWebViewViewModel : BaseViewModel() {
    private val tag = "BaseWebViewViewModel"
    /**
     * Cleared by resetState together with pushDialogShown and pendingRefresh. The connection-retry
     * fields below are not touched there.
     */
    var retryCount = 0

    var pushDialogShown = false

    var pendingRefresh = false

    var pendingUrl: String? = null


    /**
     * Emits true when the current room is not subscribed: alerts are off, the setting has no data,
     * no room is selected, or no entry is flagged "1". It emits false only when the selected room
     * is flagged "1". In this class only getMsgSetting emits it, and with no replay, a value sent
     * while nobody collects is lost.
     */
    val subscribeStateFlow by lazy { MutableSharedFlow<Boolean>() }
    /**
     * Emits true after accountChanged got a successful reply, whether or not that reply carried a
     * cookie.
     */
    val cookieStateFlow by lazy { MutableSharedFlow<Boolean>() }
    /**
     * Emits true after bindPath succeeded; failures only show a toast.
     */
    val bindStateFlow by lazy { MutableSharedFlow<Boolean>() }

    /**
     * Receives a recognized command whose url is not empty; commands with only a liveUrl are
     * opened directly instead.
     */
    val historyTopicFlow by lazy { MutableSharedFlow<HistoryTopicBean>() }

    var zbIdValue: String? = null;
    val topicInfoFlow by lazy { MutableSharedFlow<AppPlayerTopicInfoBean>() }
    var lastLink: String? = null;

    var sourceFlag: String? = "1"

    /** The URL the page loads, after the app and debug parameters were applied. */
    var url: String? = null

    /** The URL last asked for, before those parameters (debug URLs are not kept). */
    var originalUrl: String? = null

    /** The agent's encrypted user id for the page cookie; empty falls back to the session's. */
    var agentEncryId: String? = null

    /** Connection-error reloads of the current page (two at most before the fallback domain). */
    var dnsRetryCount = 0

    /** True while a reload after a connection error is under way. */
    var isDnsRetrying = false

    /** True once the page was reloaded on the fallback domain. */
    var isFallbackDomainUsed = false

    /**
     * Set once by markFirstLoadDone; nothing in this class sets it back to false.
     */
    private var firstLoadDone = false

    /** The region the last scan was started for (sent with the scanned link). */
    private var scanRegion: String? = null

    /** Loading state of this model's requests, for the page host's loading indicator. */
    val uiState: StateFlow<WebUiState> by lazy {
        // Eagerly starts collecting in viewModelScope as soon as the lazy value is first read, so
        // the value is current before any collector. The initial WebUiState() means not loading.
        loadingFlow.map { WebUiState(isLoading = it != null) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, WebUiState())
    }

    /** Fires when the page must be reloaded: after a bind succeeded or the account cookie changed. */
    val uiEvent: Flow<Unit> by lazy {
        // map {} drops the Boolean so both sources become the same Unit signal; only true is ever
        // emitted into them here.
        merge(bindStateFlow, cookieStateFlow).map { }
    }

    /** Asks the page to load a URL, refresh its data or show the logout dialog. */
    val loadUrlEvent = MutableSharedFlow<String>()
    /**
     * Neither flow has replay or a buffer: emit suspends until current collectors take the value,
     * and the value is dropped if none collect.
     */
    val refreshDataEvent = MutableSharedFlow<Unit>()
    val logoutEvent = MutableSharedFlow<Unit>()

    /**
     * As a StateFlow it conflates equal values, so setting the same title and content twice
     * notifies collectors only once unless it is null in between.
     */
    private val topicClickStateFlow = MutableStateFlow<TopicClickState?>(null)

    /** A topic the page may not go on with, or null; see [TopicClickState]. */
    val topicClickState: StateFlow<TopicClickState?> = topicClickStateFlow.asStateFlow()

    /**
     * Plain SharedFlow without replay, exposed read-only below; only subscribeTopic emits into it.
     */
    private val subscribeStateFlowInternal = MutableSharedFlow<SubscribeState>()

    /** Emits each time the current live room was subscribed. */
    val subscribeState: SharedFlow<SubscribeState> = subscribeStateFlowInternal.asSharedFlow()

    fun isFirstLoadDone(): Boolean = firstLoadDone

    fun markFirstLoadDone() {
        firstLoadDone = true
    }

    /** True while a connection-error reload runs, so that loading it keeps the retry count. */
    fun isKeepRetryState(): Boolean = isDnsRetrying

    /** Starts the connection-error retries of a newly asked page afresh. */
    fun resetRetryState() {
        // Clears all three connection-retry fields. The fallback domain is then tried afresh for
        // the next page.
        dnsRetryCount = 0
        isDnsRetrying = false
        isFallbackDomainUsed = false
    }

    fun saveScanRegion(region: String?) {
        scanRegion = region
    }

    fun getScanRegion(): String? = scanRegion

    /** Saves the encrypted uid the page handed over; the page cookie uses it from then on. */
    fun saveEncryptedUid(encryptedUid: String?) {
        agentEncryId = encryptedUid
    }

    /** Switches the session to the account whose cookie the page handed over. */
    fun switchAccount(cookieVal: String?) {
        // Null or empty cookie shows a toast and sends no request.
        if (cookieVal.isNullOrEmpty()) {
            ToastUtils.showMessageIfNotNull("账号信息为空")
            return
        }
        accountChanged(cookieVal)
    }

    /** A link scanned from a page's bind button: the page binds it. */
    fun handleScanBindResult(result: String) {
        bindPath(result)
    }

    /** A link scanned from a page's topic button: opened as a topic page unless teen mode hides topics. */
    fun handleScanTopicResult(result: String) {
        // The teen-mode refusal goes to topicClickState for the host's dialog; no request is sent.
        if (TeenModeManager.isTopicHidden()) {
            topicClickStateFlow.value = TopicClickState("温馨提示", "当前处于青少年模式下，请勿查看敏感内容")
            return
        }
        getCommandRecognize(result)
    }

    /** A link scanned for binding an agent or a room: matched by the server like any scan. */
    fun handleScanAuthResult(fragment: Fragment, result: String, region: String) {
        // Unlike a direct onScanQrcode call, the caller's region is passed instead of the default
        // "0".
        onScanQrcode(fragment, result, region)
    }

    /**
     * The page asks to subscribe to the current live room's updates: in teen mode it is refused,
     * otherwise the room is marked subscribed in the push setting, which is saved.
     */
    fun subscribeTopic() {
        if (TeenModeManager.isTopicHidden()) {
            topicClickStateFlow.value = TopicClickState("温馨提示", "当前处于青少年模式下，请勿查看敏感内容")
            return
        }
        // With no selected room the id "0" is used, so the subscription entry and the room-name
        // lookup use "0".
        val zbId = LiveRoomNotificationUtils.loadFirstZbid() ?: "0"
        val current = UserSession.getMsgSetting() ?: MsgSettingBean()
        // Any existing entry for the room is removed before the new one is appended, so the list
        // holds one entry for it. For example, [A:"0", B:"1"] with room A becomes [B:"1", A:"1"].
        val rooms = current.liveSubscribe.orEmpty().filter { it.zbId != zbId } +
            LiveSubscribeBean(zbId = zbId, subscribeFlag = "1")
        // copy builds a new setting with alerts switched on; the appid below is set on this copy.
        val setting = current.copy(liveStreamAlertEnable = "1", liveSubscribe = rooms)
        showLoading()
        viewModelScope.launch {
            setting.appid = "your-app-id"
            val response = ApiClientHolder.saveMsgSetting(with(GsonUtils) { setting.toJson2() })
            hideLoading()
            if (response.isSuccess) {
                // When the reply has no data, the setting that was sent is stored instead.
                UserSession.saveMsgSetting(response.data ?: setting)
                JPushNotificationUtils.setTags()
                // Posts the same bus event that saveMsgSetting posts after a save.
                AppEventBus.post(MessageEvent<Any>(655368, null))
                // The room name comes from the stored live items by id; an unknown id falls back
                // to the default text.
                val roomName = LiveRoomNotificationUtils.loadLiveItems()
                    .firstOrNull { it.id == zbId }?.name
                subscribeStateFlowInternal.emit(SubscribeState(roomName ?: "当前直播间"))
            } else {
                // On failure nothing is stored and subscribeState does not emit.
                ToastUtils.showShortBottom(response.msg ?: "订阅失败")
            }
        }
    }


    /**
     * Picks the room to select from a matched link. bean.zbId wins when it is non-empty and not
     * "0". Otherwise paramValue is used, but only when paramGroup is "zbid" and the value is
     * non-empty and not "0". For example, zbId "0" with paramGroup "zbid" and paramValue "12"
     * selects "12". Otherwise the selected room is left as it is.
     */
    private fun handleZbIdLink(bean: AppMatchLinkBean) {
        val zbId = bean.zbId
        if (!zbId.isNullOrEmpty() && zbId != "0") {
            // 更新直播间编号
            LiveRoomNotificationUtils.selectZbid(zbId)
        } else {
            if (bean.paramGroup == "zbid") {
                val zbBID = bean.paramValue
                if (!zbBID.isNullOrEmpty()) {
                    if (zbBID != "0") {
                        LiveRoomNotificationUtils.selectZbid(zbBID)
                    }
                }
            }
        }

    }

    /**
     * Binds on the fragment's own webViewModel, not this one, so that model's bindStateFlow fires.
     * Any other fragment type is ignored without a message.
     */
    fun postToWebFragment(fragment: Fragment, url: String) {
        when (fragment) {
            is BaseTbsWebViewFragment<*, *> -> {
                fragment.webViewModel.bindPath(url)
            }
            is BaseWebViewFragment<*, *> -> {
                fragment.webViewModel.bindPath(url)
            }
        }
    }

    //区别开接口的地址进行区别打开
    fun onScanQrcode(fragment: Fragment, url: String, region: String = "0") {
        if (AppContextHolder.isDebuggableBuild() && url.startsWith("vzantest://")) {
            val link1 = url.replace("vzantest://", "https://")
            ToastUtils.showMessageIfNotNull("打开链接：${link1}")
            IntentUtils.startH5TopicLiveActivity(fragment.requireActivity(),link1)
            return
        }

        if (AppContextHolder.isDebuggableBuild() && url.startsWith("h5debug://")) {
            val link1 = url.replace("h5debug://", "http://")
            ToastUtils.showMessageIfNotNull("打开链接：${link1}")
            IntentUtils.startH5TopicLiveActivity(fragment.requireActivity(),link1)
            return
        }

        if (AppContextHolder.isDebuggableBuild() && url.startsWith("h5debugs://")) {
            val link1 = url.replace("h5debugs://", "https://")
            ToastUtils.showMessageIfNotNull("打开链接：${link1}")
            IntentUtils.startH5TopicLiveActivity(fragment.requireActivity(),link1)
            return
        }

        showLoading()
        viewModelScope.launch {
            val map = HashMap<String, String>()
            // zbid is only sent when a room is selected; link and region are always sent.
            var mZbid = LiveRoomNotificationUtils.loadFirstZbid()
            if (mZbid != null) {
                map["zbid"] = mZbid
            }
            map["link"] = ShareTokenLinkUtils.format(url)
            map["region"] = region
            val response: BaseResponse<AppMatchLinkBean> = ApiClientHolder.appMatchLink(map)
            hideLoading()
            // Log upload failures are swallowed, so they cannot stop the reply from being handled.
            try {
                LogUploadInfoUtils.uploadInfo(
                    7007, "0", 0L,
                    "&" + "event=onAppMatchLink扫码&json=" + with(GsonUtils) { response.toJson2() } + "&url=$url"
                )
            } catch (e: Exception) {

            }



            if (response?.isSuccess == true) {
                val dataBeanList = response.dataObj

                if (dataBeanList != null) {
                    // A missing link becomes an empty string and is still passed on to the chosen
                    // page.
                    var link = dataBeanList.link ?: ""

                    // Link types "0", "1" and "5" open a topic page, and "1" is refused in teen
                    // mode. "2", "4" and "6" open an agent page, "3" binds through the hosting
                    // fragment, and any other type does nothing.
                    when (dataBeanList.linkType) {
                        "0" -> {
                            IntentUtils.startH5TopicLiveActivity(fragment.requireActivity(),link)
                            // The room is switched after the page is started, in every branch that
                            // opens a page.
                            handleZbIdLink(dataBeanList)
                        }

                        "1" -> {
                            var  node=TeenModeManager.isTopicHidden()
                            if(node){
                                ToastUtils.showShortBottom("当前处于青少年模式下，请勿查看敏感内容")
                                // Returning from the coroutine also skips the room switch; the
                                // refusal is a toast here, not topicClickState.
                                return@launch
                            }

                            IntentUtils.startH5TopicLiveActivity(fragment.requireActivity(),link)
                            handleZbIdLink(dataBeanList)
                        }

                        "2" -> {
                            val agentUrl = if (link.contains("?"))
                                "&uid=" + UserSession.getEncryId()
                            else
                                "?uid=" + UserSession.getEncryId()

                            IntentUtils.startAgentActivity(
                                fragment.requireActivity(),
                                link + agentUrl,
                                UserSession.getEncryId()
                            )
                            //更新直播间号
                            handleZbIdLink(dataBeanList)
                        }

                        "3" -> {
                            val linkAttr = dataBeanList.linkAttr
                            // When the link belongs to another room, the room switch and the bind
                            // happen only on confirm; cancel leaves both untouched.
                            if (null != linkAttr && linkAttr.isDifferentZb == "1") {
                                ConfirmDialog.showConfirmDialog(
                                    fragment.requireActivity(), "识别到 " + linkAttr.zbName + " 直播间代理码",
                                    "您扫描的二维码属于 " + linkAttr.zbName +
                                            " 直播间，继续操作将为您绑定改代理并切换至该直播间。",
                                    "绑定并跳转", "取消",
                                    R.color.checkout_confirm_bg_color,
                                    R.color.checkout_cancel_bg_color,
                                    onConfirm = {
                                        handleZbIdLink(dataBeanList)
                                        postToWebFragment(fragment, link)
                                    }, onCancel = {
                                    }
                                )
                            } else {
                                //进行绑定身份

                                handleZbIdLink(dataBeanList)
                                postToWebFragment(fragment, link)
                            }
                        }

                        "5" -> {
                            IntentUtils.startH5TopicLiveActivity(fragment.requireActivity(),link)
                            handleZbIdLink(dataBeanList)
                        }

                        "4" -> {
                            val linkAttr = dataBeanList.linkAttr
                            // Same confirmation as type "3", but confirming opens the agent page
                            // instead of binding. Here the room is switched before the page opens.
                            if (null != linkAttr && "1" == linkAttr.isDifferentZb) {
                                ConfirmDialog.showConfirmDialog(
                                    fragment.requireActivity(), "识别到 " + linkAttr.zbName + " 直播间代理码",
                                    "您扫描的二维码属于 " + linkAttr.zbName +
                                            " 直播间，继续操作将为您绑定改代理并切换至该直播间。",
                                    "绑定并跳转",
                                    "取消", R.color.checkout_confirm_bg_color,
                                    R.color.checkout_cancel_bg_color, onConfirm = {

                                        handleZbIdLink(dataBeanList)
                                        IntentUtils.startAgentActivity(fragment.requireActivity(),
                                            link,
                                            UserSession.getEncryId()
                                        )
                                    }, onCancel = { }
                                )
                            } else {
                                IntentUtils.startAgentActivity(fragment.requireActivity(),
                                    link,
                                    UserSession.getEncryId()
                                )
                                handleZbIdLink(dataBeanList)
                            }
                        }

                        "6" -> {
                            // Unlike types "2" and "4", this passes the session's agent encrypted
                            // id rather than the user's.
                            IntentUtils.startAgentActivity(fragment.requireActivity(),
                                link,
                                UserSession.getAgentEncryId()
                            )
                            handleZbIdLink(dataBeanList)
                        }


                        else -> {

                        }
                    }
                } else {
                    // A successful reply without a data object only shows a toast.
                    ToastUtils.showShortBottom("dataObj为null")
                }
            } else {
                ToastUtils.showShortBottom(response?.msg ?: "接口异常")
            }
        }
    }


    /**
     * Does not touch the connection-retry fields; resetRetryState handles those.
     */
    fun resetState() {
        retryCount = 0
        pushDialogShown = false
        pendingRefresh = false
    }


    /**
     * A null bean skips the appid step but is still serialized and sent.
     */
    fun saveMsgSetting(msgSettingBean: MsgSettingBean?) {
        showLoading()
        viewModelScope.launch {
            msgSettingBean?.let {
                it.appid = "your-app-id"
            } // 设置 appid
            val json = with(GsonUtils) { msgSettingBean.toJson2() }

            LogUtils.log("=======json====$json")
            val response = ApiClientHolder.saveMsgSetting(json)
            hideLoading()
            // On success the session is updated only when the reply carries data, but the settings
            // event is posted either way.
            if (response?.isSuccess == true) {
                response.data?.let {
                    UserSession.saveMsgSetting(it)
                    JPushNotificationUtils.setTags()
                }
                // 通知消息设置已保存
                AppEventBus.post(MessageEvent<Any>(655368, null))
            } else {
                // A failure without a message shows nothing.
                response?.msg?.let {
                    ToastUtils.showShortBottom(it)
                }
            }
        }
    }

    //postMessage 绑定信息
    fun bindPath(path: String) {
        // The selected room goes along as zbId, or an empty string when none is selected.
        showLoading()
        viewModelScope.launch {
            val map = HashMap<String, String>()
            map["path"] = path
            var zbId = LiveRoomNotificationUtils.loadFirstZbid()
            map["zbId"] = zbId ?: ""
            val response = ApiClientHolder.bindPath(map)
            hideLoading()
            if (!response.isSuccess) {
                ToastUtils.showMessageIfNotNull(response.msg)
            } else {
                ToastUtils.showMessageIfNotNull("绑定成功")
                bindStateFlow.emit(true)
            }
        }
    }

    /**
     * The dialog result decides the action. A confirmed result saves the chosen setting.
     * Otherwise, when the notification channel is disabled, the system notification settings for
     * that channel are opened.
     */
    fun showPushDialog(activity: FragmentActivity) {

        PushDialog.newInstance(
            object : PushDialog.Listener {
                override fun onSubmit(bean: MsgSettingBean?, bSure: Boolean) {
                    // A stopped push service is resumed at once and once more 500 ms later on
                    // viewModelScope, so the second call is cancelled if the model is cleared
                    // first.
                    if (JPushInterface.isPushStopped(AppContextHolder.getContext())) {
                        JPushInterface.resumePush(AppContextHolder.getContext())
                        viewModelScope.launch {
                            delay(500)
                            JPushInterface.resumePush(AppContextHolder.getContext())
                        }
                    }
                    if (!bSure) {
                        if (!JPushNotificationUtils.isChannelEnabled()) {
                            JPushNotificationUtils.openNewMsgSystemNotification(
                                activity,
                                JPushNotificationUtils.getJPushChannelId()
                            );
                        }
                    } else {
                        saveMsgSetting(bean)
                    }

                }

                // Only delegates to the listener's default; cancelling saves nothing.
                override fun onCancel() {
                    super.onCancel()
                }
            }
        ).show(activity.supportFragmentManager, "PushDialog")


    }

    /**
     * Switches the session to the account behind a cookie value. A failure shows the server
     * message and stops there. On success, the returned login info is stored, then cookieStateFlow
     * and the bus event fire, in that order.
     */
    fun accountChanged(cookieVal: String) {
        showLoading()
        viewModelScope.launch {
            val map = HashMap<String, String>()
            map["cookieVal"] = cookieVal
            val response = ApiClientHolder.changeAccount(map)
            hideLoading()
            if (!response.isSuccess) {
                ToastUtils.showMessageIfNotNull(response.msg)
                return@launch
            }
            val cookieBean: CookieBean? = response.dataObj
            // A reply without a unionid keeps the session's current one. For example, a cookie
            // with an empty unionid is stored with the previous value.
            if (TextUtils.isEmpty(cookieBean?.unionid) && cookieBean != null) cookieBean.unionid =
                UserSession.getUnionId()
            if (cookieBean != null) {
                UserSession.saveLoginInfo(cookieBean)
            }
            // Emitted even when the reply had no cookie object, so the page still reloads.
            cookieStateFlow.emit(true)
            // 通知账号 cookie 已更新
            AppEventBus.post(MessageEvent<Any>(655379, null))
        }
    }

    /**
     * Sends a copied command or URL for recognition with the user's encrypted id. A reply with a
     * url goes to historyTopicFlow for the host. A reply with only a liveUrl is opened directly.
     * Anything else shows the generic error toast.
     */
    fun getCommandRecognize(url: String) {
        showLoading()
        viewModelScope.launch {
            val map = HashMap<String, String>()
            map["url"] = url
            map["cookieVal"] = UserSession.getEncryId()
            // For an audit-version session whose URL contains that digit sequence, the fixed demo
            // command is sent instead, flagged with isDemo "1".
            if (UserSession.isAuditVersion() && url.contains("5857")) {
                val testUrl = "585711400 &ocdNQO%MDenY&t2X9a9 【示例商城：国民购物首选，品质杠杠的】开播了！复制文案到【示例商城】app打开观看"
                map["url"] = testUrl
                map["isDemo"]= "1"
            }

            val response: BaseResponse<HistoryTopicBean> = ApiClientHolder.getCommandRecognize(map)
            hideLoading()
            if (!response.isSuccess) {
                response.msg?.let { ToastUtils.showShortBottom(it) } ?: ToastUtils.showShortBottom("接口异常")
            } else {
                val dataObj = response.dataObj
                if (dataObj == null) {
                    ToastUtils.showShortBottom("接口异常")
                } else {
                    //指令识别的url为空
                    if (dataObj.url.isNullOrEmpty()) {
                        val liveUrl = dataObj.liveUrl
                        if (liveUrl != null) {
                            LogUtils.i(tag,"&event=getCommandRecognize&url=${liveUrl}&Recognize=${url}")
                            LogUploadInfoUtils.uploadInfo(
                                7007, "0", 0L,
                                "&event=getCommandRecognize&url=${liveUrl}&Recognize=${url}"
                            )
                            // The page is started from the activity on top of the app's activity
                            // stack, not from a fragment.
                            val currentActivity = AppActivityManager.currentActivity()
                            IntentUtils.startH5TopicLiveActivity(currentActivity,liveUrl)
                        } else {
                            ToastUtils.showShortBottom("接口异常")
                        }
                    } else {
                        LogUtils.i(tag,"&event=getCommandRecognize&url=${dataObj.url}&Recognize=${url}")
                        LogUploadInfoUtils.uploadInfo(
                            7007, "0", 0L,
                            "&event=getCommandRecognize&url=${dataObj.url}&Recognize=${url}"
                        )
                        // Emission suspends until the host's collectors take it; with none
                        // collecting, the result is lost.
                        historyTopicFlow.emit(dataObj)
                    }
                }
            }
        }
    }

    /**
     * Loads the push setting for this app, stores it in the session and derives subscribeStateFlow
     * from it. A failed reply shows its message if there is one, and emits nothing.
     */
    fun getMsgSetting() {
        viewModelScope.launch {
            val map = HashMap<String, String>()
            map["appid"] = "your-app-id"

            val response = ApiClientHolder.getMsgSetting(map)
            hideLoading()
            if (response?.isSuccess == true) {
                response.data?.let {
                    UserSession.saveMsgSetting(it)
                    if (
                        it.liveStreamAlertEnable == "0" || it.liveStreamAlertEnable == null
                    ) {
                        subscribeStateFlow.emit(true)
                    } else {
                        var isSubscribe = false
                        // With no selected room, isSubscribe stays false, so true is emitted.
                        var zbId = LiveRoomNotificationUtils.loadFirstZbid()

                        if (zbId != null) {
                            // Any entry for the room flagged "1" counts, even if other entries for
                            // the same room are not flagged.
                            it.liveSubscribe?.forEach {
                                if (it.zbId == zbId && it.subscribeFlag == "1") {
                                    isSubscribe = true
                                }
                            }
                        }
                        if (isSubscribe) {
                            subscribeStateFlow.emit(false)
                        } else {
                            subscribeStateFlow.emit(true)
                        }
                    }
                } ?: run {
                    subscribeStateFlow.emit(true)
                }

            } else {
                response?.msg?.let {
                    ToastUtils.showShortBottom(it)
                }
            }
        }


    }


}
