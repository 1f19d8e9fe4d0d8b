/*
 * Renders the home screen entirely in Compose from the state of NativeHomeViewModel, splitting its
 * template list into one header item and the scrolling list, with an overlay layer on top and a
 * skeleton shown until content is ready. Each user action becomes a HomeEvent dispatched to the
 * view model, and one-off ViewEvent effects come back through handleEffect to show toasts, open
 * pages or start a scan. While the fragment is started it watches the global zbid flow, reloads
 * shop config and pushes the id into the HomeViewModel shared with the activity. Event bus
 * messages trigger reloads, and the scan flow keeps its region in a field between the permission
 * request and the scanner result.
 */
package com.norvovia.ui.fragment

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import com.vellevik.lib_base.base.mvi.BaseMviFragment
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.grayScale
import com.norvovia.viewmodel.HomeEvent
import com.norvovia.viewmodel.HomeViewModel
import com.norvovia.viewmodel.NativeHomeViewModel
import com.norvovia.viewmodel.ViewEvent
import org.greenrobot.eventbus.Subscribe
import home.homeListLayer
import home.homeOverlayLayer
import home.homeSkeletonContent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import permission.PermissionBuilder
import rationale.PermissionRationale
import template.InuseTemplateHandler
import app.live.ui.LiveInfoUiState

/**
 * 仅 Compose 渲染的首页 Fragment。
 */
class NativeHomeFragment : BaseMviFragment<NativeHomeViewModel, LiveInfoUiState, HomeEvent, ViewEvent>() {

    companion object {
        fun create2() = NativeHomeFragment()
    }

    // ── Fragment 生命周期 ──

    override fun getViewModelClass(): Class<NativeHomeViewModel> {
        return NativeHomeViewModel::class.java
    }
    // 与所在 Activity 共享的 HomeViewModel
    private val homeViewModel: HomeViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(requireActivity()).get(HomeViewModel::class.java) }

    /**
     * Last zbid received from the flow, kept so that a repeated emission of the same id does not
     * reload again.
     */
    private var zbId: String? = null
    /**
     * Region of the scan in progress: it is set before the permission request, read in the scanner
     * result and cleared after the result or on denial.
     */
    private var region: String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in onDestroyView ties the subscription to the view's
        // lifetime, so onMessageEvent only runs while the view exists.
        EventBus.register(this)
        observeZbId()
    }

    override fun onDestroyView() {
        EventBus.unregister(this)
        super.onDestroyView()
    }

    /*监听全局 zbid 变化*/
    private fun observeZbId() {
        // The coroutine lives in the view's scope but repeats on the fragment's own lifecycle, so
        // collection stops on each stop and starts again from the flow on each start.
        viewLifecycleOwner.lifecycleScope.launch {
            this@NativeHomeFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                LiveRoomNotificationUtils.zbIdFlow().collect { id ->
                    if (id != zbId) {
                        // Because collection restarts on every start, the flow can deliver the
                        // current id again; the comparison above filters it, e.g. emissions "12",
                        // "12", "34" give two updates.
                        zbId = id
                        // 更新 zbid 后，重新请求商城数据
                        Logger2.log("========获取首页商城配置======zbid====$id")
                        // A null id loads no shop config but still reaches the shared view model
                        // as "0".
                        if(id != null){
                            viewModel.dispatch(HomeEvent.LoadShopConfig)
                        }
                        homeViewModel.updateZbId(id ?: "0")
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun MviContent() {
        val uiState by viewModel.state.collectAsStateWithLifecycle()
        val context = requireActivity()

        // remember is keyed on the list, so header and list are only recomputed when a new list
        // arrives; find gives the first type "9" item, or null if there is none.
        val headerBean = remember(uiState.tempJsonList) {
            uiState.tempJsonList.find { it.type == "9" }
        }
        val listBeans = remember(uiState.tempJsonList) {
            // Example: types ["9","1","55","3"] give the "9" item as header and ["1","3"] as the
            // list, since "55" is dropped from both.
            uiState.tempJsonList.filter { it.type != "9" && it.type != "55" }
        }
        val processedInuseBean = uiState.inuseTemplateBean
        // The effect restarts only when the template bean changes by equality, so the handler runs
        // once per distinct value and not on every recomposition.
        LaunchedEffect(processedInuseBean) {
            InuseTemplateHandler.handle(uiState.inuseTemplateBean)
        }
        val pullToRefreshState = rememberPullToRefreshState()
        val listState = rememberLazyListState()

        // 下拉刷新结束后滚回列表顶部
        LaunchedEffect(uiState.isRefreshing) {
            // The effect also runs on first composition, so a list that starts out not refreshing
            // is scrolled to the top at once.
            if (!uiState.isRefreshing) {
                listState.scrollToItem(0)
            }
        }
        Logger2.log("=========MviContent=========" + listBeans.size)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .grayScale(uiState.siteInfo?.liveSet?.enableGray == "1"),
            contentAlignment = Alignment.TopStart
        ) {
            // Null theme colour, version name and zbid become empty strings before reaching the
            // layer.
            homeListLayer(
                list = listBeans,
                tempJson = headerBean,
                inuseTemplate = uiState.inuseTemplateBean,
                siteInfo = uiState.siteInfo,
                text1 = uiState.themeColor ?: "",
                text2 = uiState.versionName ?: "",
                showBanner = uiState.isFollowed,
                isRefreshing = uiState.isRefreshing,
                refreshState = pullToRefreshState,
                listState = listState,
                indicatorColor = colorResource(R.color.color_main),
                followInfo = uiState.followInfo,
                showFloating = uiState.storeIsProtected,
                labelA = uiState.zbid ?: "",
                tabIndex = uiState.pageBgType,
                labelB = uiState.pageBgColor,
                labelC = uiState.pageBgImage,
                pageSize = uiState.pageBgShowType,
                onRefresh = ::onReloadClick,
                onAction1 = { onShopSwitchClick(context) },
                onAction2 = ::onScanClick,
                onAction3 = ::onMoreClick,
                onAction4 = ::onShopClick,
                onIndexSelected = ::onTemplateSelected,
                generalizeRule = uiState.generalizeRule
            )
            // Box draws children in order, so this overlay sits above the list layer.
            homeOverlayLayer(
                showAgentBind = uiState.showAgentBindView,
                data = uiState.agentBindViewData,
                showUserAgentStore = uiState.showBindActionSheet,
                showBindAgentId = uiState.showBindAgentIdPopup,
                onAgentBindConfirm = ::onRefreshClick,
                onAgentBindDismiss = ::onBannerClick,
                onUserStoreAction1 = ::onMenuClick,
                onUserStoreAction2 = ::onSearchClick,
                onUserStoreAction3 = ::onNoticeClick,
                onBindIdSubmit = ::onAgentSelected,
                onBindIdDismiss = ::onServiceClick
            )
            Logger2.log("========更新缓存数据==2222====" + uiState.isContentReady)
            // Drawn last, the skeleton covers both layers until the state reports content ready.
            if (!uiState.isContentReady) {
                homeSkeletonContent(uiState.themeColor ?: "")
            }
        }
    }

    override fun handleEffect(effect: ViewEvent) {
        when (effect) {
            is ViewEvent.ShowToast -> ToastUtils.showMessageIfNotNull(effect.msg)
            is ViewEvent.NavigateToSettings -> {
                // Settings navigation and OpenH5 both open the same H5 page with the effect's url.
                IntentUtils.startH5TopicLiveActivity(requireActivity(), effect.url)
            }
            is ViewEvent.StartScan -> {
                startScanForRegion(effect.region)
            }
            is ViewEvent.OpenH5 -> {
                IntentUtils.startH5TopicLiveActivity(requireActivity(), effect.url)
            }
            is ViewEvent.OpenAgent -> {
                IntentUtils.startAgentActivity(requireActivity(), effect.url, effect.encryId)
            }
        }
    }

    /**
     * Same event as reloadHome; the pull-to-refresh callback and the event bus reloads lead to one
     * path.
     */
    private fun onReloadClick() = viewModel.dispatch(HomeEvent.Reload)
    // 点击商城配置
    private fun onShopClick() {
        viewModel.dispatch(HomeEvent.ShopClick)
    }
    // 商城切换页面返回后保存选中的 zbid
    private val shopSwitchLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val idLong = result.data?.getStringExtra("DATA_ID")
            // A cancelled result or a missing DATA_ID extra leaves the saved zbid unchanged.
            if (idLong != null) {
                Logger2.log("========获取首页商城配置======idLong=" + idLong)
                LiveRoomNotificationUtils.saveFirstZbid(idLong)
            }
        }
    // 点击后跳转商城配置页面
    private fun onShopSwitchClick(context: FragmentActivity) {
        // The launcher is registered at property initialisation, before the fragment is created,
        // as registerForActivityResult requires.
        shopSwitchLauncher.launch(ShopLiveSwitchActivity.createIntent(context))
    }

    private fun onTemplateSelected(index: Int) = viewModel.dispatch(HomeEvent.SelectTemplate(index))

    private fun onMoreClick() = viewModel.dispatch(HomeEvent.MoreClick)

    /**
     * Reads one snapshot of the state and checks each overlay flag on its own, so one, several or
     * none of the three events can be dispatched.
     */
    private fun dispatchPendingActions() {
        val currentState = viewModel.currentState
        if (currentState.showAgentBindView) {
            viewModel.dispatch(HomeEvent.AgentViewAction)
        }
        if (currentState.showBindActionSheet) {
            viewModel.dispatch(HomeEvent.BindActionSheetSite)
        }
        if (currentState.showBindAgentIdPopup) {
            viewModel.dispatch(HomeEvent.BindAgentIdPopupScan)
        }
    }
    /**
     * These map overlay callbacks to events: the agent bind view's confirm closes it and its
     * dismiss sends its main action.
     */
    private fun onRefreshClick() = viewModel.dispatch(HomeEvent.AgentViewClose)
    private fun onBannerClick() = viewModel.dispatch(HomeEvent.AgentViewAction)
    /**
     * The action sheet's three callbacks send the sub-action, bind and site events; the id popup
     * submits the entered id or dispatches the scan event on dismiss.
     */
    private fun onMenuClick() = viewModel.dispatch(HomeEvent.AgentViewSubAction)
    private fun onSearchClick() = viewModel.dispatch(HomeEvent.BindActionSheetBind)
    private fun onNoticeClick() = viewModel.dispatch(HomeEvent.BindActionSheetSite)
    private fun onAgentSelected(agentId: String) = viewModel.dispatch(HomeEvent.BindAgentId(agentId))
    private fun onServiceClick() = viewModel.dispatch(HomeEvent.BindAgentIdPopupScan)

    //region 扫一扫 相关方法.
    private fun onScanClick() { startScanForRegion("0") }

     /**
      * Registered as a property for the same reason as the shop switch launcher; the toolbar scan
      * starts through startScanForRegion with region "0".
      */
     private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
         val scanResult = result.data?.getStringExtra("scan_result")
         val currentRegion = region
         Logger2.logTag("NativeHomeFragment", "mScanLauncher scanResult=$scanResult, region=$currentRegion")
         // A result is dispatched only when both the scan text and the stored region are
         // non-blank; the nullable activity is passed as it is.
         if (!scanResult.isNullOrBlank() && !currentRegion.isNullOrBlank()) {
             viewModel.dispatch(HomeEvent.ScanResult(scanResult, currentRegion, activity))
         }
         // The region is cleared on every result, including cancels, so a later result cannot
         // reuse it.
         region = null
     }

     fun startScanForRegion(regionCode: String) {
        // When the fragment is not attached the call returns without setting the region or asking
        // for permission.
        val activity = activity ?: return
        // Set before the request so the launcher callback can read it after the scanner returns.
        region = regionCode
        PermissionBuilder.with(activity)
            .permission(Manifest.permission.CAMERA)
            .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
            .request { _, allGranted ->
                if (allGranted) {
                    scanLauncher.launch(IntentUtils.startQRCodeScan(activity))
                } else {
                    ToastUtils.showMessageIfNotNull("需要相机权限才能扫码")
                    // On denial no scan is launched, so the region is cleared here instead of in
                    // the launcher.
                    region = null
                }
            }
    }

    /**
     * Delivered on the main thread; codes other than the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent<Any>) {
        when (messageEvent.code) {
            // POST_H5_TO_BIND_PROXY_SUCCESS
            655378 -> {
                Logger2.log("========NativeHomeFragment====POST_H5_TO_BIND_PROXY_SUCCESS=======")
                // Pending overlay actions are dispatched from the state as it is before the reload
                // event is sent.
                dispatchPendingActions()
                // 重新加载首页数据
                reloadHome()
            }
            // POST_MSG_REFRESH_HOME_NATIVE
            655379 -> {
                Logger2.log("========NativeHomeFragment====POST_MSG_REFRESH_HOME_NATIVE=======")
                reloadHome()
            }
            else -> {}
        }
    }

    private fun reloadHome() = viewModel.dispatch(HomeEvent.Reload)
    //endregion
}
