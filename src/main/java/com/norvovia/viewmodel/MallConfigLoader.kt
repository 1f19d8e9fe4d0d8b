/*
 * Loads the live room's mall configuration in two steps: first the shop switch, then, only for a
 * real room with a usable id, the bottom navigation setting. Both results are then written into
 * LiveRoomNotificationUtils state and the user session, and the view model's live state is set to
 * Ready. After each network call the code checks whether the room is still current and returns
 * without publishing anything if it is not. A failed or empty response throws
 * IllegalStateException to the caller.
 */
package com.norvovia.viewmodel

import app.content.request.ApiClientHolder
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean

class MallConfigLoader(
    private val liveRoomState: LiveRoomState,
    private val zbid: String,
    private val model: HomeViewModel
) {
    suspend fun load() {
        val response = ApiClientHolder.getShopSwitch(HashMap<String, String>().apply {
            // In demo mode the request sends "0" instead of the real zbid and adds isDemo=1.
            put("zbid", if (liveRoomState.isDemo) "0" else zbid)
            if (liveRoomState.isDemo) put("isDemo", "1")
        })
        // Stop if the room changed while the request was running
        if (!HomeViewModel.isCurrentRoom(model, liveRoomState, liveRoomState.currentZbid())) return
        val data = response.dataObj
        if (!response.isSuccess || data == null) throw IllegalStateException("Mall configuration unavailable")
        // The server's id wins when it is not blank; otherwise the constructor zbid is used. For
        // example, id "" with zbid "42" queries "42".
        val queryZbId = data.id?.takeIf { it.isNotBlank() } ?: zbid
        // Demo mode, an id of "0" or a blank id skips the navigation request and falls back to a
        // default bean built with false.
        val setting = if (liveRoomState.isDemo || queryZbId == "0" || queryZbId.isBlank()) {
            BottomNaviGaSettingBean(false)
        } else {
            val navResult = ApiClientHolder.getBottomNaviSetting(queryZbId)
            if (!navResult.isSuccess) throw IllegalStateException("Navigation configuration unavailable")
            navResult.dataBean ?: throw IllegalStateException("Empty navigation configuration")
        }
        // The navigation request also suspends, so the room is checked again before any state is
        // saved.
        if (!HomeViewModel.isCurrentRoom(model, liveRoomState, liveRoomState.currentZbid())) return
        if (liveRoomState.isDemo && 0>0) data.mallUrl = ""
        LiveRoomNotificationUtils.saveShopSwitch(data)
        LiveRoomNotificationUtils.shopSwitchState.value = data
        data.id?.takeIf { it.isNotBlank() }?.let(LiveRoomNotificationUtils::selectZbid)
        // Each native flag is true only when the field equals exactly 1.
        UserSession.setNativeHome(setting.isNative == 1)
        UserSession.setNativeMine(setting.personalCenterIsNative == 1)
        // The saved navigation setting embeds the shop data, so the two are published together.
        val finalSetting = setting.copy(shopSwitchBean = data)
        LiveRoomNotificationUtils.saveBottomNaviSetting(finalSetting)
        LiveRoomNotificationUtils.bottomNaviState.value = finalSetting
        LiveRoomNotificationUtils.incrementRefreshCounter()
        // The new state is a copy of the constructor's liveRoomState, not of the flow's current
        // value; selectedZbId becomes "" when no zbid is stored.
        HomeViewModel.liveStateOf(model).value = liveRoomState.copy(
            status = LiveRoomState.Status.Ready,
            selectedZbId = LiveRoomNotificationUtils.loadFirstZbid().orEmpty()
        )
    }
}
