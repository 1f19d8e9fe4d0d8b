package com.norvovia.flutter.bridge

import androidx.fragment.app.FragmentActivity
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import com.norvovia.flutter.model.FlutterNativePageRequest
import com.norvovia.flutter.model.FlutterPageSpec
import com.vellevik.lib_base.bean.MessageEvent

/**
 * The Flutter page a "flutterPage" request names: params "route" (starting with "/"), "source"
 * and "arguments" (a map whose values are passed as text). Null when the route is missing or not
 * absolute.
 */
internal fun FlutterNativePageRequest.toFlutterPageSpec(): FlutterPageSpec? {
    val route = (params["route"] as? String)?.trim()
    if (route.isNullOrEmpty() || !route.startsWith("/")) return null
    val source = (params["source"] as? String)?.trim().orEmpty().ifEmpty { "flutter_page" }
    val arguments = (params["arguments"] as? Map<*, *>).orEmpty()
        .entries
        .filter { it.key != null && it.value != null }
        .associate { it.key.toString() to it.value.toString() }
    return FlutterPageSpec(route, source, arguments)
}

/**
 * The native agent flow: the room [zbId] becomes the current one and the home screen is told to
 * show its agent centre (the same event the H5 page's Go2AgentCenter sends). [activity] and
 * [isAgent] are not needed for that: the home screen is found through the event.
 */
internal suspend fun openAgentCoroutine(activity: FragmentActivity, zbId: String, isAgent: Boolean) {
    if (zbId != LiveRoomNotificationUtils.loadFirstZbid()) {
        LiveRoomNotificationUtils.selectZbid(zbId)
    }
    EventBus.post(MessageEvent(655377, "middle_native_to_agent_center"))
}
