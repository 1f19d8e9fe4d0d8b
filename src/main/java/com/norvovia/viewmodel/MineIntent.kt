package com.norvovia.viewmodel

import com.norvovia.bean.MineDestination

/**
 * What the Mine screen asks of NativeMineViewModel.
 */
sealed interface MineIntent {
    /** Loads the page again without the pull indicator (screen shown, resumed, or a refresh event). */
    data object Load : MineIntent

    /** Pull to refresh: reloads with the pull indicator. */
    data object Refresh : MineIntent

    /** The error view's retry button. */
    data object Retry : MineIntent

    /** A menu item, quick entry or header link was tapped. */
    data class DestinationClick(val destination: MineDestination) : MineIntent

    /** The member block of the header was tapped: expands or folds it. */
    data object OpenProfile : MineIntent

    /** The member records link of the header was tapped. */
    data object OpenOrders : MineIntent

    /** The customer code of the header or its section was tapped. */
    data object AccountClick : MineIntent

    /** The customer-service section was tapped: loads the follow-up agent's card. */
    data object MenuProfile : MineIntent

    /** The agent-centre section was tapped: opens the agent centre, or login first. */
    data object Logout : MineIntent

    /** The customer code overlay was tapped: closes it. */
    data object CustomerCodeClick : MineIntent

    /** The customer-service card was tapped: closes it. */
    data object CustomerServiceClick : MineIntent

    /** The member records panel was tapped: closes it. */
    data object MemberRecordClick : MineIntent
}
