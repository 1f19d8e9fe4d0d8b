/*
 * Fetches the cookie profile for the encrypted user id, stores the nickname and head image URL in
 * preferences, and signals success on loginChannel. A failed result only hides the loading
 * indicator, so the channel never receives false.
 */
package com.norvovia.viewmodel

import androidx.lifecycle.viewModelScope
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.CookieBean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.net.request.TopicRepository
import app.melrarix.SpUtils
import app.liveroom.notify.VzanSPUtils as UserInfoUtils

class SoftwareSettingsViewModel : BaseViewModel() {

    val loginChannel: MutableSharedFlow<Boolean> by lazy {
        createLoginChannel()
    }

    /**
     * Without replay or buffer, a value emitted while nothing collects is dropped, and emit waits
     * for active collectors to take it.
     */
    private fun createLoginChannel(): MutableSharedFlow<Boolean> = MutableSharedFlow<Boolean>()

    /** 拉取用户资料，缓存昵称与头像，成功后发出 true */
    fun fetchUserProfile() {
        showLoading()
        viewModelScope.launch {
            val cookieBeanResult = TopicRepository.getCookieInfo(
                hashMapOf("cookieVal" to UserInfoUtils.getEncryId())
            )
            // Hidden before the result check, so both outcomes clear the loading state.
            hideLoading()
            if (cookieBeanResult.isSuccess) {
                cookieBeanResult.dataObj?.let { cookieBean: CookieBean ->
                    SpUtils.putString("vz_nickname", cookieBean.nickname)
                    SpUtils.putString("vz_headimgurl", cookieBean.headimgurl)
                }
                // Sent even when dataObj is null and nothing was stored.
                loginChannel.emit(true)
            }
        }
    }
}
