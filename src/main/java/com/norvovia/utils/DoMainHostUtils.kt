/*
 * Fetches the domain for the first stored zbId and falls back to the locally cached domain when
 * the response is empty. Any change is cached and then published. Collectors of mHostFlow see null
 * until a request returns a domain that differs from the cache.
 */
package com.norvovia.utils

import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as SPUtils
import model.HostValue
import app.net.request.TopicRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * 域名接口的返回分发
 */
object DoMainHostUtils {
    private val _mHostFlow by lazy {
        MutableStateFlow<HostValue<String>?>(null)
    }

    val mHostFlow by lazy {
        _mHostFlow.asStateFlow()
    }

    /**
     * 请求域名，返回为空时使用本地缓存的域名
     */
    suspend fun getDoMain(): String? = withContext(Dispatchers.IO) {
        // A missing zbId is sent as an empty string rather than skipping the request.
        val zbId = LiveRoomNotificationUtils.loadFirstZbid() ?: ""
        val resp = TopicRepository.getDomainByZbId(hashMapOf("zbId" to zbId))

        val mHost = resp.dataBean ?: ""

        return@withContext mHost.ifEmpty {
            SPUtils.getDomainUrl()
        }.also { newHost ->
            //有新域名下发时，更新本地缓存
            if (newHost != SPUtils.getDomainUrl()) {
                SPUtils.setDomainUrl(newHost)
                // This is emitted only after the cache is written, so readers of SPUtils already
                // see the new domain.
                _mHostFlow.value = HostValue(newHost)
            }
        }
    }
}
