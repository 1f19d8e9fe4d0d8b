/*
 * Drives a native home page built from a server-configured template. At start it shows a cached
 * copy, then loads the in-use template and the site data from the network. It fills each template
 * module's sub-data by its type string ("13", "16", "49", "51") and writes the merged list into
 * LiveInfoUiState. Screen intents arrive through handleIntent and run in a coroutine, reaching the
 * loaders, the follow and bind flows, or the one-line state reducers in the companion. Loaders
 * that compare with state return null when nothing changed, so only changed results are stored and
 * cached, while navigation, scanning and toasts leave as ViewEvent values through sendEvent.
 */
package com.norvovia.viewmodel

import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.live.ui.LiveInfoUiState
import app.live.ui.contentGson
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils
import app.melrarix.ToastUtils
import app.navigation.ScanHandler
import app.net.request.HomeManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.AttrValBean
import com.norvovia.bean.CombinationCardBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.SiteAttributeValueCacheBean
import com.norvovia.bean.SiteInfoBean
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.TempJsonBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.DataStoreUtils
import com.norvovia.utils.HttpParamsUtils
import com.norvovia.utils.SiteInfoDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The three type arguments are the state, the intents accepted by handleIntent and the one-shot
 * events sent to the screen; the state is a default LiveInfoUiState until the cache or the network
 * fills it.
 */
class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>(LiveInfoUiState()) {
    // State reducers handed to updateState.
    companion object {
        /**
         * These keys are the same strings that loadVersionName, loadFollowInfo,
         * loadStoreProtectionAndFollow and toggleFocus write as literals, so saveHomeState and
         * those loaders overwrite the same stored entries.
         */
        private const val KEY_VERSION = "home_version_name"
        private const val KEY_FOLLOW = "home_follow_info"
        private const val KEY_PROTECTED = "home_store_is_protected"
        private const val KEY_USER_INFO = "home_native_user_info"

        /**
         * Stores its own copy of the list, so later changes to the caller's list do not reach the
         * state. Like every reducer here, it returns a new state and leaves the receiver
         * unchanged. A null follow info (unchanged or not loaded) keeps the one already held.
         */
        private fun LiveInfoUiState.applyFollowInfo(
            list: List<TempJsonBean>,
            mycenterBean: FollowInfoBean?,
            isStoreProtected: Boolean
        ): LiveInfoUiState = copy(
            tempJsonList = list.toList(),
            followInfo = mycenterBean ?: followInfo,
            storeIsProtected = isStoreProtected
        )

        /**
         * A null template title becomes an empty string. The zbid is read from the view model
         * at the moment this runs, not passed in. An applied template makes the content ready.
         */
        private fun LiveInfoUiState.applyTemplate(
            inuseTemplate: InuseTemplateBean,
            jsondata: List<TempJsonBean>,
            viewModel: NativeHomeViewModel,
            pageBgType: Int,
            pageBgColor: String,
            pageBgImage: String,
            pageBgShowType: Int
        ): LiveInfoUiState = copy(
            title = inuseTemplate.title ?: "",
            isContentReady = true,
            inuseTemplateBean = inuseTemplate,
            tempJsonList = jsondata,
            zbid = viewModel.getZbId(),
            pageBgType = pageBgType,
            pageBgColor = pageBgColor,
            pageBgImage = pageBgImage,
            pageBgShowType = pageBgShowType
        )

        /**
         * Sets the focus flag and the user info together; a null bean replaces the held one, so
         * the user info is cleared rather than kept.
         */
        private fun LiveInfoUiState.applyUserInfo(
            isFollowed: Boolean,
            bean: NativeUserInfoBean?
        ): LiveInfoUiState = copy(
            isFollowed = isFollowed,
            mNativeUserInfoBean = bean
        )

        /**
         * The agent bind view stays shown until clearDataReady runs.
         */
        private fun LiveInfoUiState.applyDataBean(
            bean: DataBean
        ): LiveInfoUiState = copy(
            agentBindViewData = bean,
            showAgentBindView = true
        )

        /**
         * Unlike applyFollowInfo, a null bean here clears the held follow info.
         */
        private fun LiveInfoUiState.applyFollowBean(
            bean: FollowInfoBean?
        ): LiveInfoUiState = copy(
            followInfo = bean
        )

        private fun LiveInfoUiState.applyRuleBean(
            bean: GeneralizeruleBean
        ): LiveInfoUiState = copy(
            generalizeRule = bean
        )

        /**
         * Only hides the agent bind view; agentBindViewData is left in place, and StartBindScan
         * later reads crossLiveRoom from it.
         */
        private fun LiveInfoUiState.clearDataReady(): LiveInfoUiState = copy(
            showAgentBindView = false
        )

        private fun LiveInfoUiState.applyError(): LiveInfoUiState = copy(
            error = true
        )

        private fun LiveInfoUiState.clearError(): LiveInfoUiState = copy(
            error = false
        )

        private fun LiveInfoUiState.markRefreshing(): LiveInfoUiState = copy(
            isRefreshing = true
        )

        private fun LiveInfoUiState.clearRefreshing(): LiveInfoUiState = copy(
            isRefreshing = false
        )

        /**
         * Set once a load has finished while nothing was shown yet, so the skeleton gives way.
         */
        private fun LiveInfoUiState.setPendingFlag(): LiveInfoUiState = copy(
            isContentReady = true
        )

        /**
         * Starts a template reload: it drops the refreshing flag and raises isReloading, which
         * finishReloading or clearReloading lower again; those two reducers have the same effect.
         */
        private fun LiveInfoUiState.markLoading(): LiveInfoUiState = copy(
            isRefreshing = false,
            isReloading = true
        )

        private fun LiveInfoUiState.finishRefreshing(): LiveInfoUiState = copy(
            isRefreshing = false
        )

        private fun LiveInfoUiState.clearReloading(): LiveInfoUiState = copy(
            isReloading = false
        )

        private fun LiveInfoUiState.finishReloading(): LiveInfoUiState = copy(
            isReloading = false
        )

        /** Closes every popup of the bind flow and drops the error mark. */
        private fun LiveInfoUiState.clearTransientFlags(): LiveInfoUiState = copy(
            showAgentBindView = false,
            showBindActionSheet = false,
            showBindAgentIdPopup = false,
            error = false
        )

        /** Drops the page's modules, so the skeleton shows until content is applied again. */
        private fun LiveInfoUiState.resetContent(): LiveInfoUiState = copy(
            tempJsonList = emptyList(),
            isContentReady = false
        )

        /**
         * Forgets the applied template, so the next load applies the fetched one even when it is
         * unchanged, and closes the bind view.
         */
        private fun LiveInfoUiState.resetTemplateState(): LiveInfoUiState = copy(
            inuseTemplateBean = null,
            agentBindViewData = null,
            showAgentBindView = false
        )
    }

    /**
     * Cached content is requested as soon as the view model is created, so an earlier page can
     * show while the network load started by LoadShopConfig or Reload is still running.
     */
    init {
        viewModelScope.launch { preloadCacheIfExists() }
    }

    // ── Intents and the proxy-binding check ──
    override fun handleIntent(intent: HomeEvent) {
        // Each intent runs in its own coroutine in viewModelScope, so intents sent in a row can
        // interleave at their suspension points, and all of them are cancelled with the view
        // model.
        viewModelScope.launch { handleHomeEvent(intent) }
    }

    private suspend fun handleHomeEvent(intent: HomeEvent) {
        when (intent) {
            // ── From the screen ──
            HomeEvent.LoadShopConfig -> loadHomePage(false)
            // The refreshing flag is raised before loading and lowered in finally, so a failed or
            // cancelled load still ends the refresh indicator; passing true also pushes new follow
            // info into state when the template load succeeds.
            HomeEvent.Reload -> {
                updateState { markRefreshing() }
                try {
                    loadHomePage(true)
                } finally {
                    updateState { finishRefreshing() }
                }
            }
            HomeEvent.ShopClick -> toggleFocus()
            // A points-mall item (type 51) was chosen: check it and open its exchange page.
            is HomeEvent.SelectTemplate -> loadMemberPoints(intent.index)
            HomeEvent.MoreClick -> {
                // The site's own H5 home, where the rest of the site's pages are reached.
                val domain = currentState.siteInfo?.httpsDomainUrl
                // Nothing is sent while the site info is not loaded or its domain is blank.
                if (!domain.isNullOrBlank()) sendEvent(ViewEvent.OpenH5(domain))
            }
            // 代理绑定弹窗 → 绑定方式选择 → 输入代理 id / 扫码
            HomeEvent.AgentViewClose -> updateState { clearDataReady().copy(showBindActionSheet = true) }
            // Closes the bind view without opening the action sheet, whereas AgentViewClose swaps
            // the bind view for the action sheet.
            HomeEvent.AgentViewAction -> updateState { clearDataReady() }
            HomeEvent.AgentViewSubAction -> updateState { copy(showBindActionSheet = false, showBindAgentIdPopup = true) }
            // The sheet is closed before the scan starts; the nested call reaches StartBindScan in
            // this same coroutine, without sending a new intent.
            HomeEvent.BindActionSheetBind -> {
                updateState { copy(showBindActionSheet = false) }
                handleHomeEvent(HomeEvent.StartBindScan)
            }
            HomeEvent.BindActionSheetSite -> updateState { copy(showBindActionSheet = false) }
            is HomeEvent.BindAgentId -> {
                // The popup is closed first, so it stays closed whether bindFollow succeeds or
                // fails.
                updateState { copy(showBindAgentIdPopup = false) }
                bindFollow(intent.agentId)
            }
            HomeEvent.BindAgentIdPopupScan -> updateState { copy(showBindAgentIdPopup = false) }
            // A result that arrives without an activity cannot open what the code links to.
            is HomeEvent.ScanResult -> intent.activity?.let { bindProxy(intent.result, intent.region, it) }
            // ── Steps of the page ──
            HomeEvent.StartDefaultScan            -> {
                // A default scan ends any reload in progress and asks the screen to scan with code
                // "0", where StartBindScan uses "1" or "2".
                updateState { clearReloading() }
                sendEvent(ViewEvent.StartScan("0"))
            }
            // crossLiveRoom comes from the bind data, which is kept after the bind view closes;
            // when no bind data was ever loaded the chain yields null and the "1" branch is taken.
            HomeEvent.StartBindScan       -> {
                // 读取 BindRuleSet 中的 crossLiveRoom 字段
                val crossLiveRoom = currentState.agentBindViewData?.bindRuleSet?.crossLiveRoom
                // crossLiveRoom == 1 时传 "2"，其他情况传 "1"
                val roomCode = if (crossLiveRoom == 1) "2" else "1"
                sendEvent(ViewEvent.StartScan(roomCode))
            }
            is HomeEvent.BindProxy -> bindProxy(intent.agentCode, intent.ruleAgentCode, intent.activity)
            HomeEvent.MarkRefreshing            -> {
                updateState { markRefreshing() }
            }
            HomeEvent.ToggleFocus           -> toggleFocus()
            is HomeEvent.BindFollow -> bindFollow(intent.followId)
            HomeEvent.LoadFollowInfo     -> {
                val listData = currentState.tempJsonList
                val temp = listData.toMutableList()
                // Works on a copy of the state's list, because loadStoreProtectionAndFollow may
                // insert a type "50" entry at index 0; the reducer then stores that copy. Passing
                // false means follow info reaches state only through the returned pair, and a null
                // result keeps the held value.
                val pair = loadStoreProtectionAndFollow(temp, false)
                updateState { applyFollowInfo(temp, pair.second, pair.first) }
            }
            HomeEvent.MarkError          -> {
                updateState { applyError() }
            }
            HomeEvent.ResetContent             -> {
                updateState { resetContent() }
            }
            HomeEvent.ClearTransientFlags          -> {
                updateState { clearTransientFlags() }
            }
            HomeEvent.CheckProxyBinding -> checkProxyBinding()
            HomeEvent.ClearRefreshing       -> {
                updateState { clearRefreshing() }
            }
            HomeEvent.LoadTemplate       -> refreshInuseTemplate(false)
            HomeEvent.RefreshTemplate       -> {
                updateState { markLoading() }
                // The loading flag is set before the refresh, and finishReloading runs in finally, so
                // it is cleared even if refreshInuseTemplate throws or the coroutine is cancelled.
                try {
                    refreshInuseTemplate(true)
                } finally {
                    updateState { finishReloading() }
                }
            }
            is HomeEvent.LoadMemberPoints -> loadMemberPoints(intent.point)
        }
    }

    /**
     * Loads the page from the network: the in-use template with its sub-data, and beside it the
     * site info, theme colour, version name, user info and promotion rule. Each result that changed
     * goes into the state; the page state is then cached for the next start.
     */
    private suspend fun loadHomePage(refresh: Boolean) {
        // The six loaders start together and coroutineScope returns only when all have finished;
        // each writes its own state fields, so their order of completion does not matter.
        coroutineScope {
            // Site info, theme colour and version name come back non-null only when they changed,
            // so an unchanged value causes no state update.
            launch { refreshSiteInfo()?.let { info -> updateState { copy(siteInfo = info) } } }
            launch { loadThemeColor()?.let { color -> updateState { copy(themeColor = color) } } }
            launch { loadVersionName()?.let { name -> updateState { copy(versionName = name) } } }
            // A null isFocus counts as not followed.
            launch { loadUserInfo()?.let { info -> updateState { applyUserInfo(info.isFocus == true, info) } } }
            launch { loadGeneralizeRule() }
            launch { refreshInuseTemplate(refresh) }
        }
        // Runs after every loader and the template processing have finished, so it caches the
        // results of this load.
        saveHomeState()
    }

    // 处理代理绑定
    suspend fun bindProxy(agentCode: String, ruleAgentCode: String, activity: Activity) {
        // The scanned code, the rule code, the current zbid and the activity are handed to
        // ScanHandler together; the activity is needed to open what the code links to.
        val zbId = getZbId()
        ScanHandler.processScanCode(agentCode, ruleAgentCode, zbId, activity)
    }

    /**
     * 检查是否需要弹窗显示
     * 处理代理绑定信息绑定逻辑
     */
    suspend fun checkProxyBinding() {
        // 1) 先确保有 type == "55" 的组件
        val stateList = currentState.tempJsonList
        // 找到所有 type == "55" 的组件
        val targetBeanList = stateList.filter { it.type == "55" }
        // Only the first type "55" module is considered; a page without one never shows the bind
        // popup.
        val targetBean = targetBeanList.firstOrNull()
        if (targetBean == null) return

        // 2) 拿到 DataBean，执行 customer/getFollowInfo 判断代理id是获取到
        val dataBean = targetBean.data
        if (dataBean == null) return

        val zbId = getZbId()
        // A failed request shows its message and an exception is only logged; in both cases the
        // popup stays hidden.
        try {
            val paramMap = HashMap<String, String>().apply {
                put("zbId", zbId)
            }
            val response = HomeManager.getFollowInfo(paramMap)
            if (!response.isSuccess) {
                ToastUtils.showMessageIfNotNull(response.msg ?: "customer/getFollowInfo：请求异常")
                return
            }

            // 查询到绑定信息就不弹窗
            val followInfoBean = response.dataBean as FollowInfoBean?
            val followId = followInfoBean?.followId
            // A followId of "0" counts as no binding, so the check goes on to the popup rules.
            val hasCreated = followId != null && followId != "0"
            if (hasCreated) {
                Logger2.log("============代理绑定弹窗显示逻辑====22222=====")
                return
            }
            Logger2.log("============代理绑定弹窗显示逻辑====33333====="+ response)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("=======$e")
            return
        }

        Logger2.log("============代理绑定弹窗显示逻辑====11111=====")

        // 3) 读取 ShowSetBean 中的 showFrequency 字段判断是否需要弹窗
        val showSet = dataBean.showSet
        val showFrequency = showSet?.showFrequency
        val bindRuleSet = dataBean.bindRuleSet

        // 4) 根据绑定频率弹窗
        //    若 showFrequency == "every", 每次都弹出弹窗
        // 4.1 优先判断：如果“强制绑定”，必须显示弹窗
        val forceBind = bindRuleSet?.forceBind == 1
        // 4.2) 判断是否需要显示弹窗
        val shouldShow = when {
            // The cases are tested in order: forced binding, then "every", then "day". The stored
            // daily date is read and written only when neither of the first two applies. Example:
            // forceBind 0 with showFrequency "day" shows the popup on the first check of a day and
            // not on later checks that day.
            forceBind -> true
            showFrequency == "every" -> true
            //    若 showFrequency == "day", 根据绑定日期判断是否显示弹窗
            showFrequency == "day" -> {
                // The date is stored under the zbid passed here, so each live room keeps its own
                // day.
                updateAgentBindDate(zbId)
            }
            // 其他情况，隐藏绑定弹窗
            else -> {
                false
            }
        }

        // applyDataBean stores the module's data as agentBindViewData, which the later bind scan
        // reads.
        if (shouldShow) updateState { applyDataBean(dataBean) }
    }

    // ── Topic ids ──
    /**
     * 以当前主播的 agentId 请求类型为 5 的话题对应的 id 列表
     * 请求异常时返回本地收集到的话题 id
     * @param topics List<TopicBean>
     * @param zbId String
     * @return List<String>
     */
    suspend fun fetchAgentTopicIds(topics: List<TopicBean>, zbId: String): List<String> {
        val followInfo = state.value.followInfo
        val agentId = followInfo?.agentId
        // Without a bound agent no request is made and no topic ids are returned.
        if (agentId.isNullOrBlank()) {
            return emptyList()
        }

        // Example: topics of types 5, 3 and 5 with ids "a", "b", "c" send tpIds "a,c". A success
        // with a null list or a failed response returns an empty list, while an exception returns
        // "a" and "c".
        val tpIds = topics
            .filter { it.types == 5 }
            .mapNotNull { it.id }

        if (tpIds.isEmpty()) {
            return emptyList()
        }

        return try {
            val params = hashMapOf(
                "agentId" to agentId,
                "zbId" to zbId,
                "tpIds" to tpIds.joinToString(",")
            )
            val response = HomeManager.getTagList(params)
            if (response.isSuccess) {
                @Suppress("UNCHECKED_CAST")
                (response.dataBean as List<String>?)?.let { return it }
            }
            emptyList()
        } catch (e: Exception) {
            tpIds
        }
    }

    /**
     * 以当前用户 id 请求话题对应的 id 列表
     * 请求失败或异常时返回本地收集到的话题 id
     * @param topics List<TopicBean>
     * @param zbId String
     * @return List<String>
     */
    suspend fun fetchUserTopicIds(topics: List<TopicBean>, zbId: String): List<String> {
        // Unlike the agent variant, every topic with an id is sent, whatever its type.
        val tpIds = topics.mapNotNull { it.id }

        if (tpIds.isEmpty()) {
            return emptyList()
        }

        val userId = VzanSPUtils.getId()
        return try {
            val params = hashMapOf(
                "userId" to userId,
                "zbId" to zbId,
                "tpIds" to tpIds.joinToString(",")
            )
            val response = HomeManager.getKeywords(params)
            // A success whose data is not a list also falls back to the local ids.
            if (response.isSuccess && response.dataBean is List<*>) {
                @Suppress("UNCHECKED_CAST")
                response.dataBean as List<String>
            } else {
                tpIds
            }
        } catch (e: Exception) {
            tpIds
        }
    }

    // ── Combination cards (type 49) ──
    /**
     * 为所有类型为49的模块数组加载组合数据
     */
    private suspend fun loadCombinationData(
        allTemplateList: MutableList<TempJsonBean>,
        templateJson: JsonObject?
    ) {
        // Builds a card map on the IO dispatcher from the state's module list. For each type "49"
        // entry of allTemplateList it filters the cards, attaches topics or shops to each card
        // through network requests, and writes a copy of the entry with the card list back at its
        // index. The card objects are changed in place before that copy is made. An exception
        // stops the remaining entries and is only logged.
        try {
            val zbId = getZbId()
            val tempJsonList = currentState.tempJsonList ?: return
            // The map is looked up by module id; an empty map leaves the list untouched.
            val itemResultMap = withContext(Dispatchers.IO) {
                BuildCombinationCardMapCoroutine(tempJsonList)
            }
            if (itemResultMap.isEmpty()) return
            // Maps each type "49" module id to the combination list configured on that module; its
            // entries are matched to the built cards by position.
            val topicShopMap = mutableMapOf<String, List<CombinationCardBean>>()
            for (template in allTemplateList) {
                if (template.type == "49" && template.id != null) {
                    val list = template.data?.combinationList
                    if (!list.isNullOrEmpty()) {
                        topicShopMap[template.id!!] = list
                    }
                }
            }
            val size = allTemplateList.size
            for (index in 0 until size) {
                val templateItems = allTemplateList[index]
                if (templateItems.type != "49") continue
                val cardList = itemResultMap[templateItems.id] ?: continue
                if (cardList.isEmpty()) continue
                // A missing data object or showType counts as 1.
                val showType = templateItems.data?.showType ?: 1

                // showType 3 drops live cards, so positions in the filtered list can differ from
                // the configured list. Example: cards [live, recommend] with showType 3 leave
                // [recommend] at index 0, which then takes the configured entry at index 0.
                val filteredCards = if (showType == 3) {
                    cardList.filter { it.model != "live" }
                } else {
                    cardList
                }
                Logger2.log("======templateItems===filteredCards==" + filteredCards.size)
                // Each card first takes the topic and shop items of the configured card at the
                // same index; the branches below may replace them with server results.
                for ((cardIndex, card) in filteredCards.withIndex()) {
                    templateItems.id?.let { id ->
                        topicShopMap[id]?.getOrNull(cardIndex)?.let { topicShopTemplate ->
                            card.topicItems = topicShopTemplate.topicItems
                            card.shopItems = topicShopTemplate.shopItems
                        }
                    }

                    if (card.model == "live") {
                        val followInfo = currentState.followInfo
                        // A live card with showRule 1 needs a bound agent; without one its topics
                        // are emptied and no request is made.
                        if (card.showRule == 1) {
                            if (followInfo?.agentId.isNullOrBlank()) {
                                card.topicItems = emptyList()
                                continue
                            }
                        }
                        Logger2.log("======templateItems===card==$card")
                        // The topics come from the room's template data stored under this module's
                        // id, either as a "data" array or as an array nested in a "data" object; a
                        // parse failure gives no topics.
                        val topicJson = templateJson?.get(templateItems.id)?.takeIf { it.isJsonObject }?.asJsonObject
                        var topicItems: List<TopicBean> = emptyList()
                        val tpIds = if (topicJson != null) {
                            val dataElement = topicJson.get("data")
                            val topics: List<TopicBean> = try {
                                if (dataElement.isJsonArray) {
                                    Gson().fromJson<List<TopicBean>>(
                                        dataElement,
                                        object : TypeToken<List<TopicBean>>() {}.type
                                    )!!
                                } else if (dataElement.isJsonObject) {
                                    val innerData = dataElement.asJsonObject.get("data")
                                    if (innerData != null && innerData.isJsonArray) {
                                        Gson().fromJson<List<TopicBean>>(
                                            innerData,
                                            object : TypeToken<List<TopicBean>>() {}.type
                                        )!!
                                    } else {
                                        emptyList()
                                    }
                                } else {
                                    emptyList()
                                }
                            } catch (e: Exception) {
                                emptyList()
                            }
                            // cover configured on the card items wins over a missing topic cover
                            val coverMap = card.items?.mapNotNull { item ->
                                item.id?.let { it to item.newCover }
                            }?.toMap() ?: emptyMap()
                            // Example: a card item with id "t1" and a cover fills topic "t1" when
                            // that topic's newCover is null; a topic that already has a cover
                            // keeps its own.
                            topicItems = if (coverMap.isNotEmpty()) {
                                topics.map { topic ->
                                    val cover = coverMap[topic.id]
                                    if (cover != null && topic.newCover == null) {
                                        topic.copy(newCover = cover)
                                    } else {
                                        topic
                                    }
                                }
                            } else {
                                topics
                            }
                            // The ids of all parsed topics are joined before any filtering, e.g.
                            // "t1,t2".
                            topics.mapNotNull { it.id }.joinToString(",")
                        } else {
                            // Without template data the ids come from the card's own items,
                            // limited to type "5" items under showRule 1, or "" when the card has
                            // no items.
                            val items = if (card.showRule == 1) {
                                card.items?.filter { it.types == "5" }
                            } else {
                                card.items
                            }
                            Logger2.log("======templateItems=====$items")
                            items?.mapNotNull { it.id }?.joinToString(",") ?: ""
                        }
                        // Cards with another show rule keep the parsed topics unchanged, which is
                        // an empty list when the room's template data had no entry for this
                        // module.
                        if (card.showRule != 1) {
                            card.topicItems = topicItems
                            continue
                        }
                        // A missing agent id is sent as "0" and a missing source as "2"; showNum
                        // is sent as 50.
                        val params = HashMap<String, String>().apply {
                            put("agentId", followInfo?.agentId ?: "0")
                            put("zbId", zbId)
                            put("source", card.source ?: "2")
                            put("isOpenAgentVisible", if (card.showRule == 1) "true" else "false")
                            put("isPv", "false")
                            put("itemType", "0")
                            put("showNum", "50")
                            put("tpIds", tpIds)
                        }
                        try {
                            val response = HomeManager.getTopicsByTag(params)
                            if (response.isSuccess) {
                                var topics = response.dataBean ?: emptyList()
                                // When topics were parsed, the server's answer only filters them:
                                // type 5 topics stay if their id was returned, and other types
                                // always stay. Example: parsed [t1 type 5, t2 type 5, t3 type 2]
                                // with returned ids {t2} keeps [t2, t3]. Without parsed topics the
                                // server's list is used as it is, and a failed response leaves the
                                // card's topics unchanged.
                                if (card.showRule == 1 && topicItems.isNotEmpty()) {
                                    val idSet = topics.mapNotNull { it.IdValue() }.toSet()
                                    topics = topicItems.filter {
                                        Logger2.log(
                                            "======templateItems===card.topicItems==" + it.types + "==" + it + ".id==" + idSet
                                        )
                                        it.types != 5 || (it.types == 5 && it.id in idSet)
                                    }
                                }
                                card.topicItems = topics
                            }
                            Logger2.log("======templateItems===card.topicItems==" + card.topicItems)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (card.model == "recommend" && card.source == "shop") {
                        val shopJson = templateJson?.get(templateItems.id)?.takeIf { it.isJsonObject }?.asJsonObject
                        // The product ids come from the card's itemIds when the room's template
                        // data has no entry for this module, and otherwise from the ids of the
                        // topics parsed from that entry.
                        val productIdStr = if (shopJson == null) {
                            card.itemIds?.joinToString(",") ?: ""
                        } else {
                            val dataElement = shopJson.get("data")
                            val topics: List<TopicBean> = try {
                                if (dataElement.isJsonArray) {
                                    Gson().fromJson<List<TopicBean>>(
                                        dataElement,
                                        object : TypeToken<List<TopicBean>>() {}.type
                                    )!!
                                } else if (dataElement.isJsonObject) {
                                    val innerData = dataElement.asJsonObject.get("data")
                                    if (innerData != null && innerData.isJsonArray) {
                                        Gson().fromJson<List<TopicBean>>(
                                            innerData,
                                            object : TypeToken<List<TopicBean>>() {}.type
                                        )!!
                                    } else {
                                        emptyList()
                                    }
                                } else {
                                    emptyList()
                                }
                            } catch (e: Exception) {
                                emptyList()
                            }
                            topics.mapNotNull { it.id }.joinToString(",")
                        }
                        // A card with no product ids keeps the shop items copied from its
                        // configured entry.
                        if (productIdStr.isBlank()) continue
                        val followInfo = currentState.followInfo
                        // The flag is true only when the in-use template's applyid is 16, the same
                        // test fillProductTemplates uses.
                        val isGeneralizeShopTemplate = currentState.inuseTemplateBean?.applyid == 16
                        val params = HashMap<String, String>().apply {
                            put("ZbId", zbId)
                            put("ProductIdStr", productIdStr)
                            put("isGeneralizeShopTemplate", isGeneralizeShopTemplate.toString())
                            put("categoryId", followInfo?.agentCategoryId ?: "")
                            put("indexVerId", card.guid ?: "")
                        }
                        try {
                            val response = HomeManager.getShops(params)
                            if (response.isSuccess) {
                                // Shops whose storeDisplay is false are hidden; a null
                                // storeDisplay still shows.
                                var shops = (response.dataBean ?: emptyList()).filter { it.storeDisplay != false }
                                // Under showRule 1 the shops must also belong to the followed
                                // store. Without a bound agent and store the card gets no shops,
                                // and with them a card without itemIds also gets none. A failed id
                                // request keeps the display-filtered shops, while a successful one
                                // with no ids empties them.
                                if (card.showRule == 1) {
                                    if (!followInfo?.agentId.isNullOrBlank() && followInfo?.followStoreId != null) {
                                        try {
                                            val proIds = card.itemIds?.joinToString(",") ?: ""
                                            if (proIds.isBlank()) {
                                                card.shopItems = emptyList()
                                                continue
                                            }
                                            val idParams = HashMap<String, String>().apply {
                                                put("zbId", zbId)
                                                put("storeId", followInfo.followStoreId ?: "")
                                                put("proIds", proIds)
                                                put("agentCategoryId", followInfo.agentCategoryId ?: "")
                                            }
                                            val idsResponse = HomeManager.getMainPageProductIds(idParams)
                                            if (idsResponse.isSuccess) {
                                                val productIds = idsResponse.dataBean
                                                shops = if (!productIds.isNullOrEmpty()) {
                                                    val idSet = productIds.map { it.toString() }.toSet()
                                                    shops.filter { it.id in idSet }
                                                } else {
                                                    emptyList()
                                                }
                                            }
                                        } catch (e: Exception) {
                                            Logger2.log("getMainPageProductIds error: $e")
                                        }
                                    } else {
                                        card.shopItems = emptyList()
                                        continue
                                    }
                                }
                                // Shops are grouped in pairs: five shops give [[1,2],[3,4],[5]],
                                // so an odd count leaves a single shop in the last row.
                                card.shopItems = shops.chunked(2)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Every entry that reaches this point gets the filtered card list even when no
                // request succeeded, so live cards removed under showType 3 are gone from the
                // stored entry.
                val newData = templateItems.data?.copy(combinationList = filteredCards.toMutableList())
                    ?: DataBean(combinationList = filteredCards.toMutableList())
                allTemplateList[index] = templateItems.copy(data = newData)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadCombinationData error: $e")
        }
    }

    // ── Follow info, promotion rule, topics (type 13) ──
    suspend fun loadFollowInfo(forceUpdate: Boolean): FollowInfoBean? {
        // Returns the new follow info only when it differs from the state's; an unchanged result,
        // a failed response and an exception all return null, which callers read as keeping what
        // is held.
        val oldData = state.value.followInfo
        val zbId = getZbId()
        val map = hashMapOf<String, String>()
        map["zbId"] = zbId
        try {
            val response = HomeManager.getFollowInfo(hashMap =map
            )
            if (response.isSuccess) {
                val followInfoBean = response.dataBean as FollowInfoBean?
                // Unchanged info is neither stored nor returned
                if (followInfoBean == oldData) {
                    return null
                }
                // A changed result is cached even when forceUpdate is false; the state then
                // changes only through the caller.
                DataStoreUtils.putObject("home_follow_info", followInfoBean)
                if (forceUpdate) {
                    updateState { applyFollowBean(followInfoBean) }
                }
                return followInfoBean
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadFollowInfo error: $e")
        }
        return null
    }

    suspend fun loadGeneralizeRule() {
        val zbid = getZbId()
        // Without a zbid no request is made and the held rule stays.
        if (zbid.isBlank()) {
            return
        }
        val map = hashMapOf<String, String>()
        map["zbid"] =zbid
        try {
            val response = HomeManager.getGeneralizeRule(map)
            if (response.isSuccess) {
                val ruleBean = response.dataBean as GeneralizeruleBean?
                if (ruleBean != null) {
                    updateState { applyRuleBean(ruleBean) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills each type "13" entry of the list in place with the topics from the room's template
     * data and the ids chosen by its show rule. An entry is skipped when it has no id, has no JSON
     * object under that id, or that object's "type" is not 13. Errors outside the per-entry topic
     * parse are caught once for the whole pass, so they stop the remaining entries.
     */
    suspend fun loadIndexTemplateData(list: MutableList<TempJsonBean>, jsonStore: JsonObject) = try {
        val zbId = getZbId()
        list.forEachIndexed { index, it ->
            if (it.type == "13") {
                val id = it.id ?: return@forEachIndexed
                val jsonElement = jsonStore.get(id)?: return@forEachIndexed
                if (!jsonElement.isJsonObject) {
                    return@forEachIndexed
                }
                val jsonObject = jsonElement.asJsonObject ?: return@forEachIndexed
                val typeEle = jsonObject.get("type")?:return@forEachIndexed
                if (typeEle.isJsonNull||typeEle.asInt!=13){
                    return@forEachIndexed
                }
                val elJson = jsonObject.get("data")?:return@forEachIndexed
                // The topic list is either the "data" array itself or a "data" array nested inside it
                val topics: List<TopicBean> = try {
                    when {
                        elJson.isJsonArray -> Gson().fromJson<List<TopicBean>>(elJson, object : TypeToken<List<TopicBean>>() {}.type)!!
                        elJson.isJsonObject -> {
                            val dataArray = elJson.asJsonObject.get("data")
                            if (dataArray?.isJsonArray==true){
                                Gson().fromJson<List<TopicBean>>(dataArray, object : TypeToken<List<TopicBean>>() {}.type)!!
                            }else emptyList()
                        }
                        else -> emptyList()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    emptyList()
                }
                Logger2.log("======loadIndexTemplateData=====${it.name}===${topics.size}==$it")
                if (topics.isNotEmpty()) {
                    // The entry's attach string carries the show rule, and the zbid goes in the
                    // third argument, which loadShowRuleTopics passes on to the id requests.
                    val topicShowRuleList = loadShowRuleTopics(it.data?.attach, topics, zbId)
                    Logger2.log("======loadIndexTemplateData==topicShowRuleList=222==${it.data?.title}====$topicShowRuleList")
                    val dataBean=it.data?.copy(
                        topicList = topics.toMutableList()
                    )?:DataBean(
                        topicList = topics.toMutableList()
                    )
                    // topicShowRuleList is set on the new DataBean after the copy, so it replaces
                    // any earlier list, null included.
                    dataBean.topicShowRuleList = topicShowRuleList?.toMutableList()
                    list[index] =it.copy(data = dataBean)
                    Logger2.log("======loadIndexTemplateData==222===${it.name}===${topicShowRuleList?.size}==$dataBean")
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // ── Topic stats, in-use template, site info ──
    /**
     * 拉取专题数据，将 status、isPv、pv 写回类型为 "13" 的模板的 topicList
     */
    suspend fun applyTopicStats(templates: MutableList<TempJsonBean>) {
        // Copies status, isPv and pv from the settings response onto topics already present in
        // type "13" entries, matched by id. Topics without a match stay as they are, and entries
        // are replaced with copies rather than changed in place.
        try {
            val zbId = getZbId()
            val makeUpInfo = HashMap<String, String>()
            makeUpInfo["zbId"] = zbId
            makeUpInfo["askId"] = "0"

            // 开启装修时附加 indexType=8
            val commonSettings = LiveRoomNotificationUtils.loadBottomNaviSetting()
            if (commonSettings?.openDecoration == true) {
                makeUpInfo["indexType"] = "8"
            }

            val response = HomeManager.getSettings(makeUpInfo)
            if (!response.isSuccess) return

            val dataBean = response.dataBean as JsonObject? ?: return

            for (i in templates.indices) {
                val template = templates[i]
                if (template.type != "13") continue
                val id = template.id ?: continue

                val jsonElement = dataBean.get(id)
                if (jsonElement == null || !jsonElement.isJsonObject) continue

                val detailObject = jsonElement.asJsonObject ?: continue
                val detailElement = detailObject.get("data")
                if (detailElement == null || !detailElement.isJsonArray) continue

                // 将返回的专题数据转为 id -> TopicBean 映射表
                val topicBeanMap = LinkedHashMap<String, TopicBean>()
                for (topicElement in detailElement.asJsonArray) {
                    if (!topicElement.isJsonObject) continue
                    val topicObj = topicElement.asJsonObject
                    // A topic is keyed by "id", or by "Id" when "id" is missing or null; topics
                    // with neither are skipped.
                    val topicId = topicObj.get("id")?.takeIf { !it.isJsonNull }?.asString
                        ?: topicObj.get("Id")?.takeIf { !it.isJsonNull }?.asString
                        ?: continue
                    val bean = try { Gson().fromJson(topicObj, TopicBean::class.java) } catch (e: Exception) { null }
                    if (bean == null) continue
                    topicBeanMap[topicId] = bean
                }

                if (topicBeanMap.isEmpty()) continue

                val typeData = template.data ?: continue
                val topicList = typeData.topicList ?: continue
                // This is the list that loadIndexTemplateData filled, since both run in order in
                // the same coroutine; entries that gained no topics were already skipped at the
                // null check.
                val updatedList = topicList.map { topic ->
                    val item = topic.id?.let { topicBeanMap[it] }
                    if (item != null) {
                        topic.copy(
                            status = item.status,
                            isPv = item.isPv,
                            pv = item.pv
                        )
                    } else {
                        topic
                    }
                }

                templates[i] = template.copy(
                    data = typeData.copy(topicList = updatedList.toMutableList())
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载在用模板，内容未就绪时更新状态，然后处理模板
     */
    suspend fun refreshInuseTemplate(isFromInit: Boolean) {
        // The template is fetched first; when it differs from the held one, loadInuseTemplate has
        // already applied its modules and background to state, so the list processed next is the
        // new one.
        val inuseTemplateResponse = loadInuseTemplate()

        // Refreshing ends once the template request returns, before the sub-data loads. The
        // content-ready flag is raised even when that request failed, so the skeleton does not
        // stay on screen.
        updateState { finishRefreshing() }

        if (!currentState.isContentReady) {
            updateState { setPendingFlag() }
        }

        // A failed load leaves the page as it is.
        inuseTemplateResponse?.let { processInuseTemplate(it, isFromInit) }
    }

    /**
     * 刷新站点信息：有变化时保存并返回新数据，否则返回 null
     */
    suspend fun refreshSiteInfo(): SiteInfoModuleBean? {
        val existingSiteInfo = currentState.siteInfo
        return try {
            val response = getSiteModuleIn()
            if (response.isSuccess) {
                val newSiteInfo = response.dataBean ?: return null
                // Returns null when the response has no data or equals the held info, so the
                // caller writes state only on a change; new info is saved before it is returned.
                if (newSiteInfo != existingSiteInfo) {
                    SiteInfoDataStore.saveSiteInfo(newSiteInfo)
                    newSiteInfo
                } else null
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // ── Points mall (type 51) ──
    // Fills type "51" entries of the list in place with points mall items and the points title.
    suspend fun loadPointsMallData(list: MutableList<TempJsonBean>) {
        try {
            val zbId = getZbId()
            list.forEachIndexed { index, bean ->
                if (bean.type == "51") {
                    val data = bean.data
                    val itemIds = data?.itemIds
                    // Entries with no data or no item ids are left unchanged, as are those whose
                    // request fails or returns no items.
                    if (data != null && !itemIds.isNullOrEmpty()) {
                        val params = hashMapOf("zbId" to zbId, "idList" to itemIds.joinToString(","))
                        val response = HomeManager.getPointsMall(params)
                        val dataList = response.dataBean
                        if (response.isSuccess && !dataList.isNullOrEmpty()) {
                            // The title comes from a separate request for each module; if it
                            // fails, integralTitle is left null and the items are still applied.
                            val title = try {
                                val basicParams = hashMapOf("zbId" to zbId)
                                val basicNet = HomeManager.getIntegralBasic(basicParams)
                                if (basicNet.isSuccess) basicNet.dataBean?.title else null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }

                            val updatedTempData = data.copy(
                                pointsMallList = dataList.toMutableList(),
                                integralTitle = title
                            )
                            list[index] = bean.copy(data = updatedTempData)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadPointsMallData error: $e")
        }
    }

    // ── Products (type 16) and the template's sub-data ──
    suspend fun fillProductTemplates(templates: MutableList<TempJsonBean>) {
        // Fills each type "16" entry with shops according to data.source: source 1 asks for the
        // newest products, and source 2 asks for listed products or a category. Entries with
        // another source, missing ids or a failed request are left unchanged, and an exception
        // stops the remaining entries.
        try {
            val zbId = getZbId()
            val agentBean = currentState.followInfo
            val isGeneralize = (currentState.inuseTemplateBean?.applyid == 16).toString()

            for (i in templates.indices) {
                val tpl = templates[i]
                if (tpl.type != "16") continue
                val data = tpl.data ?: continue

                val params = HashMap<String, String>()
                params["ZbId"] = zbId
                params["isGeneralizeShopTemplate"] = isGeneralize
                // The guid is preferred, then the module id, then "".
                params["indexVerId"] = tpl.guid ?: tpl.id ?: ""
                val categoryId = agentBean?.agentCategoryId
                if (!categoryId.isNullOrBlank()) {
                    params["categoryId"] = categoryId
                }

                when (data.source) {
                    1 -> {
                        params["Sort"] = "addtime"
                        params["Orderby"] = "desc"
                        params["pagesize"] = "50"
                    }
                    2 -> {
                        // itemType 1 selects products by category; any other value selects by the
                        // listed item ids, and an empty id list skips the entry.
                        val isSpecifiedType = (data.itemType == 1)
                        if (!isSpecifiedType) {
                            val itemIds = data.itemIds
                            if (itemIds.isNullOrEmpty()) continue
                            params["ProductIdStr"] = itemIds.joinToString(",")
                        } else {
                            val categoryIds = data.categoryIds ?: continue
                            val firstCatId = categoryIds.firstCatId ?: continue
                            if (firstCatId.isBlank() || firstCatId == "0") continue
                            // The second-level category wins when it is set
                            val productTypeStr = categoryIds.secondCatId?.takeIf { it.isNotBlank() && it != "0" }
                                ?: firstCatId
                            // Example: firstCatId "12" with secondCatId "0" or blank sends "12";
                            // with secondCatId "34" it sends "34".
                            params["ProductTypesStr"] = productTypeStr
                        }
                    }
                    else -> continue
                }

                val shopRes = HomeManager.getShops(params)
                if (!shopRes.isSuccess) continue
                val dataBean = shopRes.dataBean ?: continue

                val filtered = dataBean.filter { bean -> bean.storeDisplay != false }

                val finalList = when (data.source) {
                    // Source 1 keeps the first count shops, so count 6 of 20 returned gives 6; a
                    // null count keeps them all.
                    1 -> filtered.take(data.count ?: filtered.size)
                    2 -> {
                        // isAgentShow 1 limits the list to products of the followed store, which
                        // is empty when nothing is followed.
                        if (data.isAgentShow == 1) {
                            filterShopsByFollowedFavoriteProducts(filtered, zbId)
                        } else {
                            filtered
                        }
                    }
                    else -> filtered
                }

                templates[i] = tpl.copy(data = data.copy(shopList = finalList.toMutableList()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("=========商品列表解析失败========${e}")
        }
    }

    /**
     * refresh is passed on as forceRefresh for follow info. The type "50" entry is inserted only
     * after all loaders have joined, so their index-based writes never meet shifted positions.
     * checkProxyBinding runs last because it reads the list that was just stored.
     */
    suspend fun processInuseTemplate(inuseTemplate: InuseTemplateBean, refresh: Boolean) {
        // Filled on a copy, which then replaces the state's list in one step.
        val tempList = currentState.tempJsonList.toMutableList()

        // The type checks are made once on the list before loading, so a loader is skipped
        // entirely when its type is absent.
        val has13 = tempList.any { it.type == "13" }
        val has16 = tempList.any { it.type == "16" }
        val has49 = tempList.any { it.type == "49" }
        val has51 = tempList.any { it.type == "51" }

        // 并行加载 16/13/49/51 子数据
        // Each loader replaces only the entries of its own type, by index.
        coroutineScope {
            if (has16) {
                launch { fillProductTemplates(tempList) }
            }
            // Types 13 and 49 share one fetch of the template data inside this launch, while 16
            // and 51 run beside it without that data.
            if (has13 || has49) {
                launch {
                    // 13 and 49 read the template data of the room, fetched once for both.
                    val templateJson = fetchIndexTemplateData()
                    // The inner scope keeps this launch open until the 13 and 49 work both finish.
                    // A null templateJson skips the topic fill for 13, but applyTopicStats and
                    // loadCombinationData still run.
                    coroutineScope {
                        if (has13) {
                            launch {
                                templateJson?.let { loadIndexTemplateData(tempList, it) }
                                applyTopicStats(tempList)
                            }
                        }
                        if (has49) {
                            launch { loadCombinationData(tempList, templateJson) }
                        }
                    }
                }
            }
            if (has51) {
                launch { loadPointsMallData(tempList) }
            }
        }
        val (isStoreProtected, followInfo) = loadStoreProtectionAndFollow(tempList, refresh)
        updateState { applyFollowInfo(tempList, followInfo, isStoreProtected) }
        checkProxyBinding()
    }

    /** The room's index-template data (JSON keyed by template id), null on a failed request. */
    private suspend fun fetchIndexTemplateData(): JsonObject? {
        val params = hashMapOf("zbId" to getZbId(), "askId" to "0")
        // 开启装修时附加 indexType=8
        if (LiveRoomNotificationUtils.loadBottomNaviSetting()?.openDecoration == true) {
            params["indexType"] = "8"
        }
        return try {
            // The request runs on the IO dispatcher; a failed response gives null, just as an
            // exception does.
            val response = withContext(Dispatchers.IO) {
                HomeManager.service.getIndexTemplateData(HttpParamsUtils.getHttpParams(params))
            }
            if (response.isSuccess) response.dataBean else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // ── Theme colour, show rules, store protection, user info, version ──
    suspend fun loadThemeColor(): String? {
        // Returns null when the request fails, when the attribute has no usable colour, or when
        // the colour equals the one held; only a new colour is saved and returned.
        val currentThemeColor = currentState.themeColor
        return try {
            val response = getSiteAttribute()
            if (!response.isSuccess) return null
            val themeColor = parseThemeColor(response.dataBean?.attrval) ?: return null
            if (themeColor == currentThemeColor) return null
            SiteInfoDataStore.saveThemeColor(themeColor)
            themeColor
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The first parameter is parsed as a JSON object and its "showRule" field read, and the third
     * is passed to the id requests as their zbId. A blank first argument or an empty topic list
     * returns null at once. Example: {"showRule":1} asks with the agent id and {"showRule":2} with
     * the user id.
     */
    suspend fun loadShowRuleTopics(zbId: String?, topicList: List<TopicBean>, pageType: String?): List<String>? {
        if (zbId.isNullOrBlank() || topicList.isEmpty()) return null
        // A non-object, a missing field or an unreadable number all give rule 0.
        val showRule = try {
            val json = JsonParser.parseString(zbId)
            json?.asJsonObject
                ?.get("showRule")
                ?.takeIf { !it.isJsonNull }
                ?.asInt
                ?: 0
        } catch (e: Exception) {
            0
        }
        Logger2.log("============showRule===$showRule")
        // Only rule values 1 and 2 filter the topics. A missing value, a read failure or any other
        // number gives no list: all the module's topics show.
        return if (showRule == 1 || showRule == 2) {
            if (showRule == 1) {
                fetchAgentTopicIds(topicList, pageType ?: "")
            } else {
                fetchUserTopicIds(topicList, pageType ?: "")
            }
        } else {
            null
        }
    }

    suspend fun loadStoreProtectionAndFollow(
        tempList: MutableList<TempJsonBean>,
        forceRefresh: Boolean,
    ): Pair<Boolean, FollowInfoBean?> {
        // The check runs before the request, so a repeated call with the same list does not add a
        // second type "50" entry.
        val exists50 = tempList.any { it.type == "50" }
        val zbid = getZbId()
        val map = hashMapOf("zbId" to zbid)
        var isUserAgentStore = false
        try {
            val resp = HomeManager.getStoreSetting(map)
            if (resp.isSuccess) {
                isUserAgentStore = resp.dataBean?.storeIsProtected == true
                // A protected store adds a bare type "50" entry at the head of the list; the flag
                // stays false when the request fails.
                if (isUserAgentStore && !exists50) {
                    tempList.add(0, TempJsonBean(type = "50"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadUserAgentStore getStoreSetting error: $e")
        }
        // Follow info is loaded after the store setting, and the protection flag is saved on every
        // call, false included.
        val followInfoData = loadFollowInfo(forceRefresh)
        DataStoreUtils.putBoolean("home_store_is_protected", isUserAgentStore)
        return isUserAgentStore to followInfoData
    }

    suspend fun loadUserInfo(): NativeUserInfoBean? {
        return try {
            val map = HashMap<String, String>()
            // Returns the user info on success even when it is unchanged, so the caller writes it
            // to state each time.
            map["liveId"] = getZbId()
            map["fromType"] = "index"
            val resp = HomeManager.getUserInfo(map)
            if (resp.isSuccess) resp.dataBean else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun loadVersionName(): String? {
        val currentVersionName = currentState.versionName
        return try {
            val resp = getSiteInfo()
            if (!resp.isSuccess) return null
            val versionName = resp.dataBean?.versionName
            // A blank name, or one equal to the held name, returns null and nothing is saved.
            if (versionName.isNullOrBlank() || versionName == currentVersionName) return null
            DataStoreUtils.putString("home_version_name", versionName)
            versionName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun parseTempJson(jsonString: String?): List<TempJsonBean> {
        return try {
            val type = object : TypeToken<List<TempJsonBean>>() {}.type
            // A null string, invalid JSON or a JSON null all give an empty list.
            contentGson.fromJson<List<TempJsonBean>?>(jsonString, type) ?: emptyList()
        } catch (e: Exception) {
            Logger2.log("======parseTempJson===e===$e")
            e.printStackTrace()
            emptyList()
        }
    }

    fun parseThemeColor(attrval: String?): String? {
        return try {
            // The attribute value is itself JSON; a null value, a missing or blank color, or
            // unparsable text gives null.
            Gson().fromJson(attrval, AttrValBean::class.java)
                ?.color
                ?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // ── Page background and the cache-first start ──
    /**
     * 解析模板内容及页面背景，并更新到状态
     */
    fun applyPageBackground(bean: InuseTemplateBean) {
        // The modules and background are applied through applyTemplate, which marks the content
        // ready. The defaults are background type 0, colour "#f8f9fa" when the colour is missing
        // or blank, no image and show type 0, the same ones preloadCacheIfExists uses.
        val displayTemps = bean.tempJson?.let { parseTempJson(it) } ?: emptyList()
        val bgType = bean.pageBgType ?: 0
        val bgColor = bean.pageBgColor?.takeIf { it.isNotBlank() } ?: "#f8f9fa"
        val bgImage = bean.pageBgImage ?: ""
        val bgShowType = bean.pageBgShowType ?: 0
        updateState {
            applyTemplate(bean, displayTemps, this@NativeHomeViewModel, bgType, bgColor, bgImage, bgShowType)
        }
    }

    /**
     * 并发读取缓存数据，然后一次性 updateState。
     * 所有读取均在 IO 线程执行。
     */
    suspend fun preloadCacheIfExists() {
        // The seven cache reads start together on the IO dispatcher, and the template is awaited
        // first. Without a cached template the other results are dropped and the state is left
        // untouched.
        withContext(Dispatchers.IO) {
            val perfStart = System.currentTimeMillis()
            val zbId = getZbId()
            val templateDeferred = async { LoadInuseTemplateCoroutine() }
            val siteInfoDeferred = async { ReadSiteInfoCoroutine() }
            val themeColorDeferred = async { LoadThemeColorCoroutine() }
            val versionNameDeferred = async { LoadVersionNameCoroutine() }
            val followInfoDeferred = async { ReadFollowInfoCoroutine() }
            val storeProtectedDeferred = async { ReadStoreProtectedCoroutine() }
            val nativeUserInfoDeferred = async { LoadNativeUserInfoCoroutine() }

            val templateBean = templateDeferred.await() ?: run {
                Logger2.log("========preloadCacheIfExists: 无缓存，骨架屏持续显示")
                return@withContext
            }
            val siteInfo = siteInfoDeferred.await()
            val themeColor = themeColorDeferred.await()
            val versionName = versionNameDeferred.await()
            val followInfo = followInfoDeferred.await()
            val isStoreProtected = storeProtectedDeferred.await()
            val nativeUserInfo = nativeUserInfoDeferred.await()
            val t1 = System.currentTimeMillis()
            Logger2.log("========preloadCacheIfExists 第1步(读取缓存)耗时: ${t1 - perfStart}ms")

            val tempJson = templateBean.tempJson
            val displayTemps: List<TempJsonBean> = tempJson?.let { parseTempJson(it) } ?: emptyList()
            val t2 = System.currentTimeMillis()
            Logger2.log("========preloadCacheIfExists 第2步(parseTempJson)耗时: ${t2 - t1}ms")

            updateState {
                val title = templateBean.title ?: ""
                val isFocus = nativeUserInfo?.isFocus ?: false
                val bgType = templateBean.pageBgType ?: 0
                val bgColor = templateBean.pageBgColor?.takeIf { it.isNotBlank() } ?: "#f8f9fa"
                val bgImage = templateBean.pageBgImage ?: ""
                val bgShowType = templateBean.pageBgShowType ?: 0
                // A single reducer sets every cached field, the official and verified flags and
                // content ready, so the screen moves from skeleton to the cached page in one
                // update.
                copy(
                    title = title,
                    isFollowed = isFocus,
                    isOfficial = true,
                    isVerified = true,
                    isContentReady = true,
                    inuseTemplateBean = templateBean,
                    tempJsonList = displayTemps,
                    siteInfo = siteInfo,
                    themeColor = themeColor,
                    versionName = versionName,
                    followInfo = followInfo,
                    storeIsProtected = isStoreProtected,
                    zbid = zbId,
                    pageBgType = bgType,
                    pageBgColor = bgColor,
                    pageBgImage = bgImage,
                    pageBgShowType = bgShowType,
                    mNativeUserInfoBean = nativeUserInfo
                )
            }
            Logger2.log("========preloadCacheIfExists 总耗时: ${System.currentTimeMillis() - perfStart}ms")
        }
    }

    // ── Saved page state and follow binding ──
    /**
     * 将页面级关键状态写入持久化存储。
     */
    suspend fun saveHomeState() {
        // Null follow or user info and a blank version name are not written, so an earlier saved
        // value stays; the protection flag is written every time.
        val state = currentState
        state.versionName?.takeIf { it.isNotBlank() }?.let { DataStoreUtils.putString(KEY_VERSION, it) }
        state.followInfo?.let { DataStoreUtils.putObject(KEY_FOLLOW, it) }
        DataStoreUtils.putBoolean(KEY_PROTECTED, state.storeIsProtected)
        state.mNativeUserInfoBean?.let { DataStoreUtils.putObject(KEY_USER_INFO, it) }
    }

    /**
     * 调用服务端绑定接口，成功后更新状态并刷新模板。
     */
    suspend fun bindFollow(followId: String) {
        // The bind request posts zbId and followId; a failure shows the server's message or a
        // fallback toast.
        val zbId = getZbId()
        val params = HashMap<String, String>().apply {
            put("zbId", zbId)
            put("followId", followId)
        }
        try {
            val result = HomeManager.postForm(params)
            if (!result.isSuccess) {
                sendEvent(ViewEvent.ShowToast(result.msg ?: "绑定失败"))
                return
            }
            // resetTemplateState runs before the refresh, so the refresh applies the fetched
            // template again; passing true also pushes the new follow info into state.
            updateState { resetTemplateState() }
            sendEvent(ViewEvent.ShowToast("绑定成功"))
            refreshInuseTemplate(true)
        } catch (e: Exception) {
            e.printStackTrace()
            sendEvent(ViewEvent.ShowToast(e.message ?: "网络异常，请稍后重试"))
        }
    }

    // 缓存比赛链接
    fun cacheMatchLink(bean: AppMatchLinkBean) {
        ScanHandler.saveZbIdFromLink(bean)
    }

    // ── Follow / unfollow ──
    // 点击关注/取消关注
    suspend fun toggleFocus() {
        val currentUserInfo = currentState.mNativeUserInfoBean
        val zbId = getZbId()

        // Roles "1" and "2" open the room's settings page instead of following; any other role, or
        // no user info, toggles focus.
        when (currentUserInfo?.roleId) {
            "1", "2" -> {
                // 跳转到直播设置页面
                val siteInfo = currentState.siteInfo
                if (siteInfo != null && !siteInfo.httpsDomainUrl.isNullOrBlank()) {
                    // Example: zbid "123" gives the domain followed by /live/liveset-123; nothing
                    // is sent when there is no domain.
                    val settingsUrl = "${siteInfo.httpsDomainUrl}/live/liveset-${zbId}"
                    sendEvent(ViewEvent.NavigateToSettings(settingsUrl))
                }
            }

            else -> {
                // 关注/取消关注
                val isFocus = currentUserInfo?.isFocus ?: false
                val newFocusState = !isFocus

                val postParams = HashMap<String, String>()
                // cancleFlag "0" is sent when already following and "1" when not. Example: isFocus
                // true sends "0", sets the state to not followed and shows the unfollow toast.
                postParams["cancleFlag"] = if (isFocus) "0" else "1"
                postParams["liveid"] = zbId
                postParams["types"] = "focus"
                postParams["focustype"] = "click"
                postParams["generalizeShopId"] = "0"

                try {
                    val res = HomeManager.postAction(postParams)
                    if (res.isSuccess) {
                        // With no user info loaded, the state still records the new focus flag,
                        // but the bean stays null and nothing is cached.
                        val updatedUserInfo = currentUserInfo?.copy(isFocus = newFocusState)
                        updateState { applyUserInfo(newFocusState, updatedUserInfo) }
                        if (updatedUserInfo != null) {
                            DataStoreUtils.putObject("home_native_user_info", updatedUserInfo)
                        }

                        val toastMsg = if (newFocusState) "关注成功" else "取消关注成功"
                        sendEvent(ViewEvent.ShowToast(toastMsg))
                    } else {
                        sendEvent(ViewEvent.ShowToast(res.msg ?: "操作失败"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    sendEvent(
                        ViewEvent.ShowToast(
                            e.toString()
                                ?: "网络异常，请稍后重试"
                        )
                    )
                }
            }
        }
    }

    // ── Member points, in-use template, bind popup date ──
    /**
     * 获取当前的 zbid
     * @return zbid，如果获取失败返回空字符串
     */
    private fun getZbId(): String {
        // When loadFirstZbid gives null an empty string is used; loadGeneralizeRule is the only
        // caller here that then skips its request.
        return LiveRoomNotificationUtils.loadFirstZbid() ?: ""
    }


    /**
     * 跳转到会员等级商品 H5 页面
     * @param id 商品ID
     */

    private suspend fun loadMemberPoints(id: Int) {
        // The item is checked with the server first. The H5 page opens only on success, and a
        // missing domain shows an error toast instead.
        val zbid = getZbId()
        val data = HashMap<String, String>()
        data["zbId"] = zbid
        data["id"] = id.toString()
        try {
            val response = HomeManager.postRequest(data)
            if (response.isSuccess) {
                // 获取本地 siteInfo
                val siteInfo = currentState.siteInfo
                val httpsDomainUrl = siteInfo?.httpsDomainUrl
                if (!httpsDomainUrl.isNullOrBlank()) {
                    // 通过事件打开 H5 页面
                    val h5Url = "${httpsDomainUrl.trimEnd('/')}/live/m/memberPoints/product/$id?zbid=${zbid}"
                    // trimEnd removes trailing slashes from the domain before the path is joined.
                    // Example: id 7 and zbid 123 give the domain, then
                    // /live/m/memberPoints/product/7?zbid=123.
                    sendEvent(ViewEvent.OpenH5(h5Url))
                } else {
                    sendEvent(ViewEvent.ShowToast("直播间信息异常"))
                }

            } else {
                val msg = response.msg ?: "查询状态异常"
                sendEvent(ViewEvent.ShowToast(msg))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendEvent(ViewEvent.ShowToast("网络异常，请稍后重试"))
        }
    }


    /**
     * Returns the fetched template on success whether or not it changed; only a changed one is
     * saved and applied to state. applyid 14 or 16 sets isChain, and 16 also sets isChainShop;
     * both are set on the fetched bean before it is compared and saved.
     */
    private suspend fun loadInuseTemplate(): InuseTemplateBean? {
        val oldBean = currentState.inuseTemplateBean
        return try {
            val response = getInUseTemplate()
            if (response.isSuccess) {
                val bean = response.dataBean
                Logger2.log("=============接口=====${bean}")
                if (bean == null) {
                    return null
                }

                if (bean.applyid == 14 || bean.applyid == 16) {
                    bean.isChain = true
                    if (bean.applyid == 16) bean.isChainShop = true
                }
                if (bean == oldBean){
                    bean
                }else{
                    DataStoreUtils.putObject("inuse_template_bean",bean)
                    applyPageBackground(bean)
                }
                bean
            } else {
                // A failed response shows its message as a toast and returns null, so
                // refreshInuseTemplate leaves the page as it is.
                ToastUtils.showMessageIfNotNull(response.msg ?: "数据解析异常")
                Logger2.log("=============接口异常数据解析异常:${response.msg}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("=============接口异常${e}")
            null
        }
    }

    private suspend fun updateAgentBindDate(agentId: String): Boolean {
        // Dates are compared as yyyy-MM-dd strings in the device's locale and time zone, so true
        // comes back at most once per calendar day. The new date is stored as soon as true is
        // returned, before the popup is shown.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val currentDate = sdf.format(Date())

        val lastShowDate = SiteInfoDataStore.getAgentBindShowDate(agentId)
        var shouldShowDialog = false

        if (lastShowDate != currentDate) {
            SiteInfoDataStore.saveAgentBindShowDate(agentId, currentDate)
            shouldShowDialog = true
        }

        return shouldShowDialog
    }

    // ── Followed products and site requests ──
    // Keeps only the shops whose ids the server returns for the followed store;
    // on a failed request or an exception the list is returned unchanged.
    suspend fun filterShopsByFollowedFavoriteProducts(
        shopList: List<ShopBean>,
        zbId: String,
    ): List<ShopBean> {
        // Missing follow info, a blank agent id, or a followStoreId that is null or "0" gives an
        // empty list before any request is made.
        val followInfo = currentState.followInfo ?: return emptyList()
        if (followInfo.agentId.isNullOrBlank() || followInfo.followStoreId == null || followInfo.followStoreId == "0") {
            return emptyList()
        }

        val proIds = shopList.mapNotNull { it.id }.joinToString(",")
        if (proIds.isBlank()) {
            return emptyList()
        }

        return try {
            val params = hashMapOf(
                "zbId" to zbId,
                "storeId" to followInfo.followStoreId!!,
                "proIds" to proIds
            )
            Logger2.log("=============followInfo.agentCategoryId====" + followInfo.agentCategoryId)
            if (!followInfo.agentCategoryId.isNullOrBlank()) {
                params["agentCategoryId"] = followInfo.agentCategoryId!!
            }

            val response = HomeManager.getMainPageProductIds(params)
            if (response.isSuccess) {
                val dataBean = response.dataBean
                if (!dataBean.isNullOrEmpty()) {
                    // A successful response with no ids also gives an empty list.
                    val favProIds = dataBean.toSet()
                    shopList.filter { it.id != null && it.id in favProIds }
                } else {
                    emptyList()
                }
            } else {
                shopList
            }
        } catch (e: Exception) {
            shopList
        }
    }

    suspend fun getSiteInfo(): BaseResponse<SiteInfoBean> {
        val params = hashMapOf("zbid" to getZbId())
        return HomeManager.getSiteInfo(params)
    }

    suspend fun getSiteAttribute(): BaseResponse<SiteAttributeValueCacheBean> {
        val params = hashMapOf(
            "zbid" to getZbId(),
            "type" to "851"
        )
        return HomeManager.getSiteAttributes(params)
    }

    suspend fun getInUseTemplate(): BaseResponse<InuseTemplateBean> {
        val params = hashMapOf("askId" to "0", "zbid" to getZbId())
        // 如果启用了新装修功能，使用 indexType=8
        val bottomSetting = LiveRoomNotificationUtils.loadBottomNaviSetting()
        if (bottomSetting?.openDecoration == true) {
            params["indexType"] = "8"
        }
        // 查询是否使用的装修模板
        return HomeManager.getInUseTemplate(params)
    }

    suspend fun getSiteModuleIn(): BaseResponse<SiteInfoModuleBean> {
        val params = hashMapOf("askId" to "0", "zbid" to getZbId())
        // 获取站点信息配置
        return HomeManager.getSiteModules(params)
    }
}
