package com.norvovia.viewmodel

import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.utils.DataStoreUtils
import app.navigation.ScanHandler
import app.net.request.HomeManager
import app.live.ui.LiveInfoUiState

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeIntent, ViewEvent>() {

    companion object {
        private const val KEY_VERSION = "home_version_name"
        private const val KEY_FOLLOW = "home_follow_info"
        private const val KEY_PROTECTED = "home_store_is_protected"
        private const val KEY_USER_INFO = "home_native_user_info"
    }

    /**
     * 将页面级关键状态写入持久化存储。
     */
    suspend fun saveHomeState() {
        val state = uiState.value
        // Blank version names are skipped, so an earlier stored value survives instead of being
        // overwritten.
        state.versionName?.takeIf { it.isNotBlank() }?.let { DataStoreUtils.putString(KEY_VERSION, it) }
        // Null objects leave earlier stored values in place.
        state.followInfo?.let { DataStoreUtils.putObject(KEY_FOLLOW, it) }
        // Written on every save, so false replaces an earlier true.
        DataStoreUtils.putBoolean(KEY_PROTECTED, state.isStoreProtected)
        state.nativeUserInfoBean?.let { DataStoreUtils.putObject(KEY_USER_INFO, it) }
    }

    /**
     * 调用服务端绑定接口，成功后更新状态并刷新模板。
     */
    suspend fun bindFollow(followId: String) {
        val zbId = getZbId()
        val params = HashMap<String, String>().apply {
            put("zbId", zbId)
            put("followId", followId)
        }
        try {
            val result = HomeManager.postForm(params)
            // On failure, state stays unchanged and no refresh runs.
            if (!result.isSuccess) {
                sendEvent(ViewEvent.ShowToast(result.msg ?: "绑定失败"))
                return
            }
            // State is reset before the refresh below, so the refresh starts from a cleared
            // template.
            updateState { resetTemplateState(this) }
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
}
