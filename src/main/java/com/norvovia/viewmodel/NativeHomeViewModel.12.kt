package com.norvovia.viewmodel

import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.utils.DataStoreUtils
import app.net.request.HomeManager
import app.live.ui.LiveInfoUiState

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {

    // 点击关注/取消关注
    suspend fun toggleFocus() {
        val currentUserInfo = uiState.value.nativeUserInfoBean
        val zbId = this.zbId

        // Roles "1" and "2" open the settings page instead of toggling focus; null user info falls
        // through and counts as not focused.
        when (currentUserInfo?.roleId) {
            "1", "2" -> {
                // 跳转到直播设置页面
                val siteInfo = uiState.value.siteInfo
                // Without a non-blank domain, no navigation happens.
                if (siteInfo != null && !siteInfo.httpsDomainUrl.isNullOrBlank()) {
                    val settingsUrl = "${siteInfo.httpsDomainUrl}/live/liveset-${zbId}"
                    sendEvent(ViewEvent.NavigateToSettings(settingsUrl))
                }
            }

            else -> {
                // 关注/取消关注
                val isFocus = currentUserInfo?.isFocus ?: false
                val newFocusState = !isFocus

                val postParams = HashMap<String, String>()
                // The flag reflects the state before the toggle: "0" is sent when already focused,
                // "1" when not.
                postParams["cancleFlag"] = if (isFocus) "0" else "1"
                postParams["liveid"] = zbId
                postParams["types"] = "focus"
                postParams["focustype"] = "click"
                postParams["generalizeShopId"] = "0"

                try {
                    val res = HomeManager.postAction(postParams)
                    if (res.isSuccess) {
                        // Local state changes only after the server reports success; with null
                        // user info the new flag is still applied but nothing is persisted.
                        val updatedUserInfo = currentUserInfo?.copy(isFocus = newFocusState)
                        updateState { applyUserInfo(newFocusState, updatedUserInfo, this) }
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

}
