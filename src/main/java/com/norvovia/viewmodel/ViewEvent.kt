/*
 * A sealed set of UI events, each carrying the message, URL, optional encryId or region its
 * handler needs.
 */
package com.norvovia.viewmodel

import event.UiEvent

sealed interface ViewEvent : UiEvent {
    data class ShowToast(val msg: String) : ViewEvent
    data class NavigateToSettings(val url: String) : ViewEvent
    data class OpenH5(val url: String) : ViewEvent
    data class OpenAgent(val url: String, val encryId: String?) : ViewEvent
    data class StartScan(val region: String) : ViewEvent
}
