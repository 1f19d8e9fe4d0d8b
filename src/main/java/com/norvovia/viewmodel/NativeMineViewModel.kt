/*
 * Drives the personal-center screen's MVI state. handleIntent routes each UI intent to a refresh,
 * a panel toggle, a card or record loader, or a navigation event. A refresh cancels any earlier
 * one and fetches user info and base info in parallel. It then fetches supplemental data and
 * extras in parallel and folds them through MinePageMapper into an overview and menu sections in
 * MineUiState. Later actions read followId, overview.liveId and the agent flags that a successful
 * refresh stored, so before that they return early, toast or use defaults. Errors become
 * errorMessage or a toast, while CancellationException is rethrown so a superseded job stops
 * quietly.
 */
package com.norvovia.viewmodel

import androidx.lifecycle.viewModelScope
import app.net.request.HomeManager
import app.net.request.MineManager
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.MineCustomerServiceCardMapper
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineMemberPayRecordBean
import com.norvovia.bean.MineMemberRecordUiModel
import com.norvovia.bean.MineMessageCenterUiModel
import com.norvovia.bean.MineOrderBadgeBean
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.SiteInfoDataStore
import com.norvovia.viewmodel.MinePageMapper.FallbackUser
import com.norvovia.viewmodel.MinePageMapper.MenuConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import mine.JsonHelper
import app.live.ui.MineUiState
import app.melrarix.SpUtils as DataUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import kotlin.coroutines.cancellation.CancellationException
import com.google.gson.JsonParser
import com.google.gson.JsonElement

class NativeMineViewModel : BaseMviViewModel<MineUiState, MineIntent, HomeApi>(MineUiState()) {

    companion object {
        /**
         * Used when the cached live id is blank or "0"; navigateToLogin turns it back into "0" in
         * the login URL.
         */
        private const val DEFAULT_LIVE_ID = "75999"
        private const val DEFAULT_TYPE = 1
        private const val THEME_COLOR = "#3389FF"
        /**
         * Interpolated into a string key, so parseMessageCenter looks up map["871"].
         */
        private const val MESSAGE_CENTER_KEY = 871
        private const val DEFAULT_PAGE_ID = "879"
        /**
         * A menu item with this id asks for camera permission instead of opening its URL, even
         * when its URL is blank.
         */
        private const val MENU_ID = "menu_66"
    }

    /**
     * Holds the refresh in flight so the next Load, Refresh or Retry can cancel it; without this,
     * two refreshes could finish in either order and the older result could overwrite the newer.
     */
    private var refreshJob: Job? = null

    override fun handleIntent(intent: MineIntent) {
        when (intent) {
            // Load and Retry behave the same way. Only Refresh shows the pull-to-refresh
            // indicator.
            MineIntent.Load -> refresh(showLoading = false)
            MineIntent.Refresh -> refresh(showLoading = true)
            MineIntent.Retry -> refresh(showLoading = false)
            MineIntent.OpenProfile -> toggleMemberPanel()
            // The loaders are suspend functions, so they are launched in viewModelScope and are
            // cancelled when the ViewModel is cleared.
            MineIntent.OpenOrders -> viewModelScope.launch { loadMemberRecords() }
            // These click intents close the panel or card they belong to by clearing its flag or
            // value.
            MineIntent.MemberRecordClick -> updateState { copy(showMemberRecord = false) }
            MineIntent.AccountClick -> requestCustomerCode()
            MineIntent.CustomerCodeClick -> updateState { copy(showCustomerCode = false) }
            MineIntent.MenuProfile -> viewModelScope.launch { loadCustomerServiceCard() }
            MineIntent.CustomerServiceClick -> updateState { copy(customerServiceCard = null) }
            MineIntent.Logout -> viewModelScope.launch { navigateToLogin() }
            is MineIntent.DestinationClick -> dispatchMenuItemClick(intent.destination)
        }
    }

    /**
     * Checks run in order and the first match wins: "drama:123" opens short play "123", a URL
     * containing the order-list path opens the order list, and any other non-blank URL opens as an
     * H5 topic.
     */
    private fun dispatchMenuItemClick(destination: MineDestination) {
        val rawMenuUrl = destination.url
        when {
            destination.id == MENU_ID -> sendEvent(HomeApi.RequestCameraPermission)
            rawMenuUrl.isBlank() -> sendEvent(HomeApi.ShowToast("功能暂不可用"))
            rawMenuUrl.startsWith("drama:") -> sendEvent(HomeApi.OpenShortPlay(rawMenuUrl.removePrefix("drama:")))
            rawMenuUrl.contains("/live/m/order/myorder") -> sendEvent(HomeApi.OpenOrderList(rawMenuUrl))
            else -> sendEvent(HomeApi.OpenH5Topic(rawMenuUrl))
        }
    }

    /** Appends the current uid to [url] and opens it with either the stored token or the uid. */
    private suspend fun openWebPage(url: String, withToken: Boolean = false) {
        // With a token, a missing token becomes an empty string; without one, the encrypted id is
        // sent as the credential.
        val credential = if (withToken) {
            VzanSPUtils.getToken() ?: ""
        } else {
            VzanSPUtils.getEncryId()
        }
        val uidQuery = if (url.contains("?")) {
            "&uid=" + VzanSPUtils.getEncryId()
        } else {
            "?uid=" + VzanSPUtils.getEncryId()
        }
        sendEvent(HomeApi.OpenAgent(url + uidQuery, credential))
    }

    private fun refresh(showLoading: Boolean) {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // The full-screen loader shows only for a non-pull refresh before any overview exists;
            // after the first success, Load and Retry keep the old content visible.
            updateState {
                copy(
                    isLoading = !showLoading && overview == null,
                    isRefreshing = showLoading,
                    errorMessage = null,
                )
            }

            try {
                val zbId = getDefaultLiveId()
                // The domain result is not used here; failures are ignored.
                runCatching { DoMainHostUtils.getDoMain() }

                // coroutineScope waits for both requests; if either throws, the other is cancelled
                // and the exception reaches the catch below.
                val apiResults = coroutineScope {
                    val userInfoDeferred = async { HomeManager.getUserInfo(hashMapOf("liveId" to zbId)) }
                    val baseInfoDeferred = async { HomeManager.getBaseInfo(hashMapOf("askId" to "0", "zbid" to zbId)) }
                    userInfoDeferred.await() to baseInfoDeferred.await()
                }

                val userInfoResponse = apiResults.first
                // A failed user-info call aborts the whole refresh, whereas a failed base-info
                // call only leaves baseInfoRootObj null.
                if (!userInfoResponse.isSuccess) {
                    throw IllegalStateException(userInfoResponse.msg ?: "个人中心配置加载失败")
                }

                // The same settings string feeds both parseMenuConfig here and buildPageSections
                // further down.
                val settingsObj = JsonHelper.getString(userInfoResponse.dataBean, "settings")
                val userInfo = MinePageMapper.parseMenuConfig(settingsObj).copy(isNativeMine = true)

                val baseInfoResponse = apiResults.second
                val baseInfoRootObj = baseInfoResponse?.takeIf { it.isSuccess }?.dataBean
                val domain = MinePageMapper.resolveDomain(baseInfoRootObj, VzanSPUtils.getDomainUrl())
                val isNativePage = true

                // This second parallel stage needs userInfo and domain from the first stage, so it
                // cannot start earlier.
                val (supplemental, extras) = coroutineScope {
                    val supplementalDeferred = async { fetchSupplementalData(zbId, userInfo) }
                    val extrasDeferred = async { fetchUserInfoExtras(zbId, domain) }
                    supplementalDeferred.await() to extrasDeferred.await()
                }

                val siteInfo = SiteInfoDataStore.getSiteInfo()
                // A null or blank stored colour falls back to THEME_COLOR.
                val themeColor = (SiteInfoDataStore.getThemeColor() ?: "").ifBlank { THEME_COLOR }
                // Takes the first non-null name from extras, stored site info, shop switch, then
                // the live list entry whose id equals zbId, and ends with a fixed label.
                val siteName = extras.siteName
                    ?: siteInfo?.name
                    ?: LiveRoomNotificationUtils.getShopSwitch()?.name
                    ?: LiveRoomNotificationUtils.getLiveList().firstOrNull { it.id == zbId }?.name
                    ?: "当前直播间"

                val overview = MinePageMapper.buildOverview(
                    zbId,
                    siteName,
                    themeColor,
                    VzanSPUtils.getDomainUrl(),
                    userInfo,
                    isNativePage,
                    baseInfoRootObj,
                    extras.unreadAssistantMessageCount,
                    supplemental.integral,
                    supplemental.coupon,
                    supplemental.integralTitle,
                    supplemental.member,
                    supplemental.memberLevels,
                    supplemental.followInfo,
                    extras.messageCenter,
                    extras.isNewLogin,
                    extras.liveFocusCount,
                    extras.legacyMessageCount,
                    extras.unreadStoreMessageCount,
                    extras.isHealth,
                    FallbackUser(
                        id = VzanSPUtils.getId(),
                        nickname = VzanSPUtils.getNickname(),
                        avatarUrl = DataUtils.getString("vz_headimgurl", ""),
                    ),
                )

                val menuSections = MinePageMapper.buildPageSections(
                    settingsObj,
                    zbId,
                    VzanSPUtils.getDomainUrl(),
                    supplemental.followInfo?.isAgent == true,
                    isCreatorOrAdmin(),
                    supplemental.orderBadge,
                    supplemental.generalizeUserId,
                    false,
                    supplemental.followInfo?.openStoreDirector,
                    supplemental.followInfo?.openRegionDirector,
                    supplemental.followInfo?.openCompanyDirector,
                    supplemental.showAfterSalePhone,
                )

                // Success writes the whole page at once; followId becomes "" without follow info,
                // which loadCustomerServiceCard treats as having no follower.
                updateState {
                    copy(
                        isLoading = false,
                        isRefreshing = false,
                        overview = overview,
                        menuSections = menuSections,
                        followId = supplemental.followInfo?.followId ?: "",
                        starJoyDestination = if (supplemental.showStarJoyEntry) StarJoyEntry(zbId, domain = domain).menuItem else null,
                        errorMessage = null,
                        isAgent = supplemental.followInfo?.isAgent == true,
                        isOpenAgentCenterAccountLogin = supplemental.isOpenAgentCenterAccountLogin,
                    )
                }
            } catch (throwable: CancellationException) {
                // CancellationException must be caught first and rethrown, otherwise the generic
                // Exception branch would turn a cancelled refresh into an error message.
                throw throwable
            } catch (throwable: Exception) {
                // Only the flags and error change here, so an overview and menu sections from an
                // earlier success stay on screen.
                updateState {
                    copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = throwable.message ?: "个人中心加载失败，请重试",
                    )
                }
            }
        }
    }

    /**
     * Blank and "0" both count as no cached live id.
     */
    private fun getDefaultLiveId(): String {
        val cachedLiveId = LiveRoomNotificationUtils.loadFirstZbid()

        return cachedLiveId?.takeIf { it.isNotBlank() && it != "0" } ?: DEFAULT_LIVE_ID
    }

    /**
     * Tries JsonHelper.findInt with the listed keys first; only when that yields null is the
     * element itself converted with JsonHelper.toInt.
     */
    fun parseCount(json: JsonElement?): Int? {
        return JsonHelper.findInt(json, "data", "dataObj", "count", "unreadCount", "total")
            ?: JsonHelper.toInt(json)
    }

    /**
     * Matches substrings case-insensitively, so a roles value of "Admin,Viewer" returns true.
     */
    private fun isCreatorOrAdmin(): Boolean {
        val roles = DataUtils.getString("Roles", "")
        return roles.contains("CREATOR", ignoreCase = true) || roles.contains("ADMIN", ignoreCase = true)
    }

    private suspend fun loadCustomerServiceCard() {
        // Ignores repeat taps while a card request is still running.
        if (currentState.isCustomerServiceLoading) {
            return
        }
        // A blank followId or "0" means the user has no follower, so no request is made.
        val agentId = currentState.followId.takeIf { !it.isBlank() && it != "0" }
        if (agentId == null) {
            sendEvent(HomeApi.ShowToast("暂无，当前用户无跟进人"))
            return
        }
        val liveId = currentState.overview?.liveId ?: ""
        if (liveId.isBlank()) {
            sendEvent(HomeApi.ShowToast("功能暂不可用"))
            return
        }
        // The finally block below clears this flag on every exit, including the early returns,
        // errors and cancellation.
        updateState { copy(isCustomerServiceLoading = true) }
        try {
            val response = MineManager.getAgentCard(agentId, liveId)
            if (!response.isSuccess) {
                sendEvent(HomeApi.ShowToast(response.msg ?: "专属客服名片加载失败"))
                return
            }
            val dataBean = response.dataBean
            if (dataBean == null) {
                sendEvent(HomeApi.ShowToast("暂无，您的跟进人未设置名片"))
                return
            }
            var card = MineCustomerServiceCardMapper.fromAgentCard(dataBean)
            // Without a phone on the agent card, fall back to the live room's private domain setting.
            if (card.displayPhone.isBlank()) {
                // The agent card is replaced only when the private-domain lookup returns a card;
                // otherwise it is kept with its empty phone.
                card = loadPrivateDomainCard(liveId) ?: card
            }
            updateState { copy(customerServiceCard = card) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            sendEvent(HomeApi.ShowToast(e.message ?: "专属客服名片加载失败"))
        } finally {
            updateState { copy(isCustomerServiceLoading = false) }
        }
    }

    /**
     * Does nothing, not even a toast, until a refresh has produced an overview.
     */
    private suspend fun loadMemberRecords() {
        val overview = currentState.overview ?: return
        if (currentState.isMemberRecordLoading) {
            return
        }
        // Opens the panel at once in its loading state; the records fill in when the request
        // returns.
        updateState { copy(showMemberRecord = true, isMemberRecordLoading = true) }
        try {
            // Only the first page is requested.
            val response = MineManager.getMemberPayRecordPage(overview.liveId, "1")
            val records = if (response.isSuccess) {
                (response.dataBean?.rows ?: emptyList()).map { toMemberRecord(it) }
            } else {
                emptyList()
            }
            updateState {
                copy(showMemberRecord = true, isMemberRecordLoading = false, memberRecords = records)
            }
            // On an unsuccessful response the panel stays open with an empty list, and the toast
            // explains why.
            if (!response.isSuccess) {
                sendEvent(HomeApi.ShowToast(response.msg ?: "入会记录加载失败"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // showMemberRecord is left true, so the panel stays open empty after an exception.
            updateState { copy(isMemberRecordLoading = false, memberRecords = emptyList()) }
            sendEvent(HomeApi.ShowToast(e.message ?: "入会记录加载失败"))
        }
    }

    /**
     * Returns null when the request fails or carries no data, so the caller keeps the agent card.
     */
    private suspend fun loadPrivateDomainCard(liveId: String): MineCustomerServiceCardUiModel? {
        val response = HomeManager.getPrivateDomainTraffic(
            hashMapOf("relatedPage" to "store", "type" to "consult", "zbId" to liveId)
        )
        if (!response.isSuccess) {
            return null
        }
        val dataBean = response.dataBean
        return if (dataBean != null) MineCustomerServiceCardMapper.fromPrivateDomain(dataBean) else null
    }

    internal suspend fun fetchSupplementalData(
        zbId: String,
        userInfo: MenuConfig,
    ): SupplementalData {
        // The loader runs inside its own coroutineScope, so it returns only after any children it
        // starts have completed.
        return coroutineScope {
            SupplementalDataLoader.load(userInfo, zbId)
        }
    }

    internal suspend fun fetchUserInfoExtras(liveId: String, domain: String): UserInfoExtras {
        return coroutineScope {
            UserInfoExtrasLoader.load(liveId, this@NativeMineViewModel)
        }
    }

    private suspend fun navigateToLogin() {
        val liveId = currentState.overview?.liveId ?: ""
        val domain = VzanSPUtils.getDomainUrl()
        val starJoyEntry = StarJoyEntry(liveId, domain = domain)
        val url = starJoyEntry.menuItem.url
        // For example, liveId "75999" gives ".../live/m/login/index?zbid=0", and any other id is
        // passed through unchanged.
        val loginUrl = domain.trimEnd('/') + "/live/m/login/index?zbid=" +
            (if (liveId == DEFAULT_LIVE_ID) "0" else liveId)

        // Checks run in order: the agent-center login flag, the agent flag, a phone-auth check,
        // then the stored token; only a missing token leads to the login URL.
        if (currentState.isOpenAgentCenterAccountLogin) {
            openWebPage(url, true)
            return
        }
        if (currentState.isAgent) {
            // Copies the current encrypted id into the agent slot before opening the agent page.
            VzanSPUtils.setAgentEncryId(VzanSPUtils.getEncryId())
            openWebPage(url, true)
            return
        }

        // A thrown error becomes null here, so the flow falls through to the token check.
        val response = runCatching { MineManager.checkPhoneAuth(liveId) }.getOrNull()
        if (response != null && response.isSuccess) {
            val dataBean = response.dataBean
            // Code 1003 with a bound phone means the user can enter directly.
            if (dataBean != null && dataBean.code == "1003") {
                val phone = dataBean.dataObj?.phone
                if (phone != null && !phone.isBlank()) {
                    openWebPage(url, true)
                    return
                }
            }
        }

        val token = VzanSPUtils.getToken()
        // A token stored as the literal text "null" is treated the same as no token.
        if (token == null || token.isBlank() || token == "null") {
            openWebPage(loginUrl, true)
            return
        }
        openWebPage(url, true)
    }

    private fun requestCustomerCode() {
        val customerCodeUrl = currentState.overview?.customerCodeUrl
        // Null and blank URLs both show the toast instead of opening the customer code.
        if ((customerCodeUrl ?: "").isBlank()) {
            sendEvent(HomeApi.ShowToast("客户码暂不可用"))
            return
        }
        updateState { copy(showCustomerCode = true) }
    }

    fun parseMessageCenter(map: Map<String, String>?): MineMessageCenterUiModel {
        // A missing key or unparseable JSON gives the default model; missing flags default to
        // true, so {"enable":false} yields enable false with both options true.
        val raw = map?.get("$MESSAGE_CENTER_KEY") ?: return MineMessageCenterUiModel()
        val root = runCatching { JsonHelper.asObject(JsonParser.parseString(raw)) }.getOrNull()
            ?: return MineMessageCenterUiModel()
        val options = JsonHelper.asObject(root.get("options"))
        return MineMessageCenterUiModel(
            JsonHelper.getBoolean(root, "enable") ?: true,
            JsonHelper.getBoolean(options, "customMsg") ?: true,
            JsonHelper.getBoolean(options, "siteMsg") ?: true,
        )
    }

    /**
     * Converts an amount in cents to text: 1500 gives "15", 1234 gives "12.34", and a null, zero
     * or negative amount gives "0".
     */
    private fun toMemberRecord(bean: MineMemberPayRecordBean): MineMemberRecordUiModel {
        val payAmount = bean.payAmount ?: 0L
        val payTime = bean.payTime ?: ""
        // Amounts are stored in cents.
        val amountText = if (payAmount <= 0L) {
            "0"
        } else {
            val yuan = payAmount / 100.0
            if (yuan % 1.0 == 0.0) {
                yuan.toInt().toString()
            } else {
                String.format("%.2f", yuan)
            }
        }
        // Only codes 0 and 1 are mapped; every other value, including null, shows the unknown
        // label.
        val payModeText = when (bean.payMode) {
            0 -> "微信支付"
            1 -> "支付宝支付"
            else -> "未知"
        }
        return MineMemberRecordUiModel(payTime, amountText, payModeText, bean.orderId ?: "")
    }

    /**
     * Flips isExpanded on the member block and does nothing when the overview or member block is
     * missing.
     */
    private fun toggleMemberPanel() {
        val overview = currentState.overview ?: return
        val member = overview.member ?: return
        updateState { copy(overview = overview.copy(member = member.copy(isExpanded = !member.isExpanded))) }
    }

    /**
     * Result of the supplemental stage of a refresh; its fields feed buildOverview and
     * buildPageSections and also set followId, the agent flags and the StarJoy entry in state.
     */
    data class SupplementalData(
        val integral: JsonElement?,
        val coupon: JsonElement?,
        val integralTitle: String?,
        val member: JsonElement?,
        val memberLevels: JsonElement?,
        val followInfo: FollowInfoBean?,
        val isOpenAgentCenterAccountLogin: Boolean,
        val showStarJoyEntry: Boolean,
        val orderBadge: MineOrderBadgeBean?,
        val generalizeUserId: String,
        val showAfterSalePhone: Boolean,
    )

    /**
     * Result of the extras stage of a refresh; it supplies the message counts, the message-center
     * switches, the login and health flags, and the preferred site name.
     */
    data class UserInfoExtras(
        val legacyMessageCount: Int,
        val liveFocusCount: Int,
        val unreadStoreMessageCount: Int,
        val unreadAssistantMessageCount: Int,
        val messageCenter: MineMessageCenterUiModel,
        val isNewLogin: Boolean,
        val siteName: String?,
        val isHealth: Boolean,
    )
}
