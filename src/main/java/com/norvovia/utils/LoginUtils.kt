/*
 * Keeps the app's basic settings in a shared state flow and refreshes them from the network.
 * getAppBasicSettingApi fetches on the IO dispatcher and publishes the server data, or a default
 * bean when the call is not ok. It stores successful data through SPUtils, then resumes the
 * suspended caller. Readers watch appBasicSettingFlow, a read-only view of the same flow.
 */
package com.norvovia.utils

import com.vellevik.lib_base.bean.AppBasicSettingBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.liveroom.notify.VzanSPUtils as SPUtils
import app.net.request.TopicRepository
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object LoginUtils {

    //应用基础数据
    val mAppBasicSettingFlow : MutableStateFlow<AppBasicSettingBean> by lazy {
        MutableStateFlow(AppBasicSettingBean())
    }

    val appBasicSettingFlow : StateFlow<AppBasicSettingBean> by lazy {
        mAppBasicSettingFlow.asStateFlow()
    }

    suspend fun getAppBasicSettingApi(): Boolean {
        // suspendCoroutine bridges the separately launched IO coroutine back to the caller, which
        // waits until resume runs.
        return suspendCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                val resultBean = TopicRepository.fetchAppBasicSetting()
                if(resultBean.isok == true){
                    //联网成功   成功与服务器基本数据同步
                    mAppBasicSettingFlow.emit(resultBean.dataBean ?: AppBasicSettingBean())
                    SPUtils.setAppBasicSetting(resultBean.dataBean)
                }else{
                    //联网失败  使用默认配置
                    resultBean.msg
                    mAppBasicSettingFlow.emit(AppBasicSettingBean())
                }
                // The result is read from dataBean even when isok is not true, and a null dataBean
                // yields false.
                continuation.resume(resultBean.dataBean?.loginMethod == 2)
            }
        }
    }

}
