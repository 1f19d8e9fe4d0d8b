package com.norvovia.viewmodel

import android.app.Activity
import app.live.ui.LiveInfoUiState
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import app.navigation.ScanHandler
import app.net.request.HomeManager
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.FollowInfoBean

// This part covers the intent dispatch and the proxy-binding check of the home view model.
// It sends state updates through updateState and calls the helpers declared in the other parts.
// Used here, declared in other parts:
//   fun applyDataBean(bean: DataBean, state: LiveInfoUiState): LiveInfoUiState
//   fun markLoading(state: LiveInfoUiState): LiveInfoUiState
//   fun resetState(state: LiveInfoUiState): LiveInfoUiState
//   fun clearTransientFlags(state: LiveInfoUiState): LiveInfoUiState
//   fun applyFollowInfo(list: List<TempJsonBean>, bean: FollowInfoBean?, refresh: Boolean, state: LiveInfoUiState): LiveInfoUiState
//   fun markError(state: LiveInfoUiState): LiveInfoUiState
//   fun clearLoadingState(state: LiveInfoUiState): LiveInfoUiState
//   fun markRefreshing(state: LiveInfoUiState): LiveInfoUiState
//   fun clearRefreshing(state: LiveInfoUiState): LiveInfoUiState
//   fun resetContent(state: LiveInfoUiState): LiveInfoUiState
//   suspend fun refreshInuseTemplate(refresh: Boolean = …)
//   suspend fun toggleFocus()
//   suspend fun loadMemberPoints(point: Int)
//   suspend fun updateAgentBindDate(agentId: String): Boolean
//   suspend fun bindFollow(followId: String)
//   suspend fun loadStoreProtectionAndFollow(list: List<TempJsonBean>, refresh: Boolean = …): Pair<Boolean, FollowInfoBean?>
//   val zbId: String
class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {

    override suspend fun handleIntent(intent: HomeEvent) {
        when (intent) {
            HomeEvent.StartDefaultScan            -> {
                // The loading state is cleared before the default scan starts with code "0".
                updateState { clearLoadingState(this) }
                sendViewEvent(ViewEvent.StartScan("0"))
            }
            HomeEvent.StartBindScan       -> {
                // 读取 BindRuleSet 中的 crossLiveRoom 字段
                val crossLiveRoom = stateFlow().value.agentBindViewData?.bindRuleSet?.crossLiveRoom
                // crossLiveRoom == 1 时传 "2"，其他情况传 "1"
                val roomCode = if (crossLiveRoom == 1) "2" else "1"
                sendViewEvent(ViewEvent.StartScan(roomCode))
            }
            is HomeEvent.BindProxy -> bindProxy(intent.agentCode, intent.ruleAgentCode, intent.activity)
            HomeEvent.MarkRefreshing            -> {
                updateState { markRefreshing(this) }
            }
            HomeEvent.ToggleFocus           -> toggleFocus()
            is HomeEvent.BindFollow -> bindFollow(intent.followId)
            HomeEvent.LoadFollowInfo     -> {
                val listData = stateFlow().value.tempJsonList
                // This is a snapshot taken before the suspending load, so list changes made while
                // the request runs are not in temp; applyFollowInfo receives this same copy.
                val temp = listData.toMutableList()
                val pair = loadStoreProtectionAndFollow(temp)
                // The Boolean half of the pair is passed on as the refresh argument of
                // applyFollowInfo.
                updateState { applyFollowInfo(temp, pair.second, pair.first, this) }
            }
            HomeEvent.MarkError          -> {
                updateState { markError(this) }
            }
            HomeEvent.ResetContent             -> {
                updateState { resetContent(this) }
            }
            HomeEvent.ClearTransientFlags          -> {
                updateState { clearTransientFlags(this) }
            }
            HomeEvent.CheckProxyBinding -> checkProxyBinding()
            HomeEvent.ClearRefreshing       -> {
                updateState { clearRefreshing(this) }
            }
            HomeEvent.LoadTemplate       -> refreshInuseTemplate()
            HomeEvent.RefreshTemplate       -> {
                updateState { markLoading(this) }
                // The loading flag is set before the refresh, and resetState runs in finally, so
                // it is cleared even if refreshInuseTemplate throws or the coroutine is cancelled.
                try {
                    refreshInuseTemplate(refresh = true)
                } finally {
                    updateState { resetState(this) }
                }
            }
            is HomeEvent.LoadMemberPoints -> loadMemberPoints(intent.point)
        }
    }

    // 处理代理绑定
    suspend fun bindProxy(agentCode: String, ruleAgentCode: String, activity: Activity) {
        val zbId = this@NativeHomeViewModel.zbId
        ScanHandler.processScanCode(agentCode, ruleAgentCode, zbId, activity)
    }

    /**
     * 检查是否需要弹窗显示
     * 处理代理绑定信息绑定逻辑
     */
    suspend fun checkProxyBinding() {
        // 1) 先确保有 type == "55" 的组件
        val stateList = stateFlow().value.tempJsonList
        // 找到所有 type == "55" 的组件
        val targetBeanList = stateList.filter { it.type == "55" }
        // Only the first type "55" component is used; others are ignored.
        val targetBean = targetBeanList.firstOrNull()
        if (targetBean == null) return

        // 2) 拿到 DataBean，执行 customer/getFollowInfo 判断代理id是获取到
        val dataBean = targetBean.data
        if (dataBean == null) return

        val zbId = this@NativeHomeViewModel.zbId
        try {
            val paramMap = HashMap<String, String>().apply {
                put("zbId", zbId)
            }
            val response = HomeManager.getFollowInfo(paramMap)
            // A failed response shows the server message or a fallback toast and ends the check
            // without showing the dialog.
            if (!response.isSuccess) {
                ToastUtils.showMessageIfNotNull(response.msg ?: "customer/getFollowInfo：请求异常")
                return
            }

            // 查询到绑定信息就不弹窗
            val followInfoBean = response.dataBean as FollowInfoBean?
            val followId = followInfoBean?.followId
            // A followId of "0" counts as not bound, the same as a missing one.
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

        // This is reached only when the request succeeded and no follow id was found.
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
            // Forced binding wins over showFrequency, even when the frequency is missing or
            // unknown.
            forceBind -> true
            showFrequency == "every" -> true
            //    若 showFrequency == "day", 根据绑定日期判断是否显示弹窗
            showFrequency == "day" -> {
                // This is only called when binding is not forced and the frequency is "day"; its
                // result alone decides whether the dialog shows.
                updateAgentBindDate(zbId)
            }
            // 其他情况，隐藏绑定弹窗
            else -> {
                false
            }
        }

        // When shouldShow is false the state is left untouched.
        if (shouldShow) updateState { applyDataBean(dataBean, this) }
    }
}
