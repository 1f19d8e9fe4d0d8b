package com.norvovia.viewmodel

/**
 * One-shot effects of NativeMineViewModel that the Mine fragment carries out.
 * (A different type from the Retrofit interface app.net.request.HomeApi.)
 */
sealed interface HomeApi {
    /** The scan menu: ask for the camera, then open the scanner. */
    data object RequestCameraPermission : HomeApi

    /** Open [url] in the H5 page. */
    data class OpenH5Topic(val url: String) : HomeApi

    /** Open the order list; the url's "state" parameter chooses the tab. */
    data class OpenOrderList(val url: String) : HomeApi

    /** Open the live topic at [url]. */
    data class OpenTopicLive(val url: String) : HomeApi

    /** Open the agent page [agentId] (a url) signed in with [agentName] (the credential). */
    data class OpenAgent(val agentId: String, val agentName: String) : HomeApi

    data class ShowToast(val message: String) : HomeApi

    /** Open a short-play list: "collection" or "unlock". */
    data class OpenShortPlay(val type: String) : HomeApi
}
