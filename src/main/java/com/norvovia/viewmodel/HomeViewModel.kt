package com.norvovia.viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.content.request.shopLinkCoroutine
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import app.melrarix.ToastUtils
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import com.norvovia.bean.ApplyWindowInsetsBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.bean.JdtShopLinkBean
import com.norvovia.dialog.PushDialog
import com.norvovia.utils.JPushNotificationUtils
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.MsgSettingBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import subscription.ActionResult
import subscription.ActionResultCode
import kotlin.random.Random

/**
 * The home screen's view model, shared by HomeActivity and the pages it hosts (they take it from
 * the activity): the selected live room's mall configuration, the window insets the activity
 * receives, the shop manager's page links, the message page's visibility and pending link, topics
 * to open in the topic dialog, and the periodic check of the room's subscription.
 */
class HomeViewModel : BaseViewModel() {

    companion object {
        /** Shortest and longest wait between two subscription checks of one room. */
        private const val MIN_REFRESH_INTERVAL = 5 * 60 * 1000L
        private const val MAX_REFRESH_INTERVAL = 10 * 60 * 1000L

        /** Whether [model] still works on the room of [state] ([zbid]), i.e. the room did not change meanwhile. */
        fun isCurrentRoom(model: HomeViewModel, state: LiveRoomState, zbid: String): Boolean {
            val current = model.liveState.value
            return current.currentZbid() == zbid && current.isDemo == state.isDemo
        }

        /** The room state of [model]. */
        fun liveStateOf(model: HomeViewModel): MutableStateFlow<LiveRoomState> = model.liveState
    }

    private val liveState = MutableStateFlow(LiveRoomState())
    private var shopSwitchJob: Job? = null

    private val applyWindowInsetsFlow = MutableSharedFlow<ApplyWindowInsetsBean>(replay = 1)
    private val jdtShopLink = MutableStateFlow<JdtShopLinkBean?>(null)
    private val liveResumeFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    private val historyTopicFlow = MutableSharedFlow<HistoryTopicBean>(extraBufferCapacity = 1)
    private val topicHistoryFlow = MutableSharedFlow<List<HistoryTopicBean>>(replay = 1)
    private val errorMessageFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    private var messageVisible = false
    private var pendingUrl: String? = null

    /** Chosen once, so each room waits the same time between two checks during this session. */
    private val refreshInterval = Random.nextLong(MIN_REFRESH_INTERVAL, MAX_REFRESH_INTERVAL + 1)

    /** The shop manager's page links; null until they arrive. */
    val jdtShopLinkFlow: StateFlow<JdtShopLinkBean?> = jdtShopLink.asStateFlow()

    // ---------------------------------------------------------------- mall configuration

    /**
     * Loads the shop switch and bottom navigation setting of room [zbid] ("0" for none) and
     * publishes them; a newer request replaces one still running.
     */
    fun requestShopSwitch(zbid: String) {
        val state = LiveRoomState(
            status = LiveRoomState.Status.Loading,
            zbid = zbid,
            isDemo = UserSession.isAuditVersion(),
            selectedZbId = liveState.value.selectedZbId,
        )
        liveState.value = state
        shopSwitchJob?.cancel()
        shopSwitchJob = viewModelScope.launch {
            try {
                MallConfigLoader(state, zbid, this@HomeViewModel).load()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (isCurrentRoom(this@HomeViewModel, state, zbid)) {
                    liveState.value = state.copy(status = LiveRoomState.Status.Failed)
                }
                errorMessageFlow.emit(e.message ?: "")
            }
        }
    }

    /** Switches to room [zbid] and loads its mall configuration; the room already in use is not loaded again. */
    fun updateZbId(zbid: String) {
        if (zbid == liveState.value.currentZbid()) return
        requestShopSwitch(zbid)
    }

    /** Loads the home data: the mall configuration of the stored room. */
    fun loadHomeData() {
        val zbid = LiveRoomNotificationUtils.loadFirstZbid()
        updateZbId(if (zbid.isNullOrEmpty()) "0" else zbid)
        liveResumeFlow.tryEmit(true)
    }

    // ---------------------------------------------------------------- shop manager (cluster style 3)

    /** Loads what the shop-manager screens of cluster style 3 start from: the shop manager's page links. */
    fun loadClusterConfig() = fetchJdtShopLink()

    /** Requests the shop manager's page links into [jdtShopLinkFlow]. */
    fun fetchJdtShopLink() {
        viewModelScope.launch {
            val result = shopLinkCoroutine()
            val links = result.dataObj
            if (result.isSuccess && links != null) {
                jdtShopLink.value = links
            } else {
                ToastUtils.showMessageIfNotNull(result.msg)
            }
        }
    }

    // ---------------------------------------------------------------- window insets

    /** The insets the home activity receives; the latest is replayed to pages created later. */
    fun getApplyWindowInsetsFlow(): MutableSharedFlow<ApplyWindowInsetsBean> = applyWindowInsetsFlow

    // ---------------------------------------------------------------- message page

    fun isMessageVisible(): Boolean = messageVisible

    fun setMessageVisible(visible: Boolean) {
        messageVisible = visible
    }

    /** The link the message page loads when it shows again; "" or null for none. */
    fun getPendingUrl(): String? = pendingUrl

    fun setPendingUrl(url: String?) {
        pendingUrl = url
    }

    // ---------------------------------------------------------------- topics

    /** Topics to open in the topic dialog. */
    fun getHistoryTopicFlow(): MutableSharedFlow<HistoryTopicBean> = historyTopicFlow

    /** Pages of the topic viewing history. */
    fun topicHistoryFlow(): MutableSharedFlow<List<HistoryTopicBean>> = topicHistoryFlow

    /** Messages of failed requests. */
    fun errorMessageFlow(): MutableSharedFlow<String> = errorMessageFlow

    /**
     * Opens the topic [path] that was kept while the user was logged out, in the topic dialog.
     * [type] is where it came from (2: the app link's topicPath).
     */
    fun handleTopicLoginPath(path: String, type: Int) {
        if (path.isEmpty()) return
        viewModelScope.launch {
            historyTopicFlow.emit(HistoryTopicBean(url = path))
        }
    }

    // ---------------------------------------------------------------- live room subscription

    /** Emits when the live room's status should be checked again. */
    fun getLiveResumeFlow(): MutableSharedFlow<Boolean> = liveResumeFlow

    /** The time, in ms, to wait between two checks of one room's subscription. */
    fun getRefreshInterval(): Long = refreshInterval

    /** Checks whether the user subscribes to the current room and offers the subscription if not. */
    fun refreshLiveStatus(activity: FragmentActivity) {
        val zbid = LiveRoomNotificationUtils.getCurrentZbId()
        if (zbid.isNullOrEmpty() || zbid == "0") return
        viewModelScope.launch {
            // A subscription made in the dialog is saved by the dialog's own path; the periodic
            // check itself has nothing to do with the result.
            TopicSubscriptionChecker({ }, this@HomeViewModel, activity, zbid).check()
        }
    }

    /**
     * Offers the subscription to room [zbid] in the push dialog; a confirmed choice is saved and
     * reported to [onResult] as SUBSCRIBED (or FAILED), a dialog closed without one as SUBMITTED,
     * a cancelled dialog as CANCELLED.
     */
    fun showSubscribeDialog(activity: FragmentActivity, zbid: String, onResult: (ActionResult) -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return
        PushDialog.newInstance(
            object : PushDialog.Listener {
                override fun onSubmit(bean: MsgSettingBean?, bSure: Boolean) {
                    resumePushIfStopped()
                    if (bSure && bean != null) {
                        showLoading()
                        viewModelScope.launch {
                            MsgSettingSaver(bean, this@HomeViewModel, onResult, ActionResultCode.SUBSCRIBED, true).save()
                        }
                    } else {
                        openNotificationSettingsIfDisabled(activity)
                        onResult(ActionResult(ActionResultCode.SUBMITTED))
                    }
                }

                override fun onCancel() {
                    onResult(ActionResult(ActionResultCode.CANCELLED))
                }
            }
        ).show(activity.supportFragmentManager, "PushDialog")
    }

    private fun resumePushIfStopped() {
        val context = AppContextHolder.getContext()
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context)
            viewModelScope.launch {
                delay(500)
                JPushInterface.resumePush(context)
            }
        }
    }

    private fun openNotificationSettingsIfDisabled(activity: Activity) {
        if (!JPushNotificationUtils.isChannelEnabled()) {
            JPushNotificationUtils.openNewMsgSystemNotification(activity, JPushNotificationUtils.getJPushChannelId())
        }
    }
}
