package com.norvovia.viewmodel

import android.app.Activity

/**
 * The intents of the native home page: what NativeHomeFragment sends on taps, scans and bus
 * messages, and the steps NativeHomeViewModel.handleIntent runs for them.
 */
sealed interface HomeEvent {
    // ── From the screen ──
    /** The room (zbid) changed or was first known: load the whole page for it. */
    data object LoadShopConfig : HomeEvent
    /** Pull to refresh, or a bus message asking for a fresh page. */
    data object Reload : HomeEvent
    /** The follow button of the page: follow or unfollow the room. */
    data object ShopClick : HomeEvent
    /** A points-mall item (type 51) was chosen; index is the item id. */
    data class SelectTemplate(val index: Int) : HomeEvent
    /** The "more" button of the top bar. */
    data object MoreClick : HomeEvent
    /** Agent bind popup: its main button ("扫一扫代理码"); opens the bind action sheet. */
    data object AgentViewClose : HomeEvent
    /** Agent bind popup: closed (✕, scrim, back, or after a bind elsewhere). */
    data object AgentViewAction : HomeEvent
    /** Bind action sheet: "enter the agent id" chosen. */
    data object AgentViewSubAction : HomeEvent
    /** Bind action sheet: "scan the agent code" chosen. */
    data object BindActionSheetBind : HomeEvent
    /** Bind action sheet: closed. */
    data object BindActionSheetSite : HomeEvent
    /** Agent id popup: an id was entered. */
    data class BindAgentId(val agentId: String) : HomeEvent
    /** Agent id popup: closed. */
    data object BindAgentIdPopupScan : HomeEvent
    /** A scanned code, with the region the scan was started for. */
    data class ScanResult(val result: String, val region: String, val activity: Activity?) : HomeEvent

    // ── Steps of the page ──
    data object StartDefaultScan : HomeEvent
    data object StartBindScan : HomeEvent
    data class BindProxy(val agentCode: String, val ruleAgentCode: String, val activity: Activity) : HomeEvent
    data object MarkRefreshing : HomeEvent
    data object ToggleFocus : HomeEvent
    data class BindFollow(val followId: String) : HomeEvent
    data object LoadFollowInfo : HomeEvent
    data object MarkError : HomeEvent
    data object ResetContent : HomeEvent
    data object ClearTransientFlags : HomeEvent
    data object CheckProxyBinding : HomeEvent
    data object ClearRefreshing : HomeEvent
    data object LoadTemplate : HomeEvent
    data object RefreshTemplate : HomeEvent
    data class LoadMemberPoints(val point: Int) : HomeEvent
}
