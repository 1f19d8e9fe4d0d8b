package com.norvovia.viewmodel

import app.live.ui.LiveInfoUiState
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import app.net.request.HomeManager
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.utils.DataStoreUtils
import com.norvovia.utils.SiteInfoDataStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeIntent, HomeEvent>() {

    /**
     * 获取当前的 zbid
     * @return zbid，如果获取失败返回空字符串
     */
    private fun getZbId(): String {
        // With no stored zbid, the request still goes out with an empty zbId.
        return LiveRoomNotificationUtils.loadFirstZbid() ?: ""
    }


    /**
     * 跳转到会员等级商品 H5 页面
     * @param id 商品ID
     */

    private suspend fun loadMemberPoints(id: Int) {
        val zbid = getZbId()
        val data = HashMap<String, String>()
        data["zbId"] = zbid
        data["id"] = id.toString()
        try {
            val response = HomeManager.postRequest(data)
            if (response.isSuccess) {
                // 获取本地 siteInfo
                val siteInfo = uiState.value.siteInfo
                val httpsDomainUrl = siteInfo?.httpsDomainUrl
                if (!httpsDomainUrl.isNullOrBlank()) {
                    // 通过事件打开 H5 页面
                    val h5Url = "${httpsDomainUrl.trimEnd('/')}/live/m/memberPoints/product/$id?zbid=${zbid}"
                    emitEvent(HomeEvent.OpenH5(h5Url))
                } else {
                    emitEvent(HomeEvent.ShowToast("直播间信息异常"))
                }

            } else {
                val msg = response.msg ?: "查询状态异常"
                emitEvent(HomeEvent.ShowToast(msg))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emitEvent(HomeEvent.ShowToast("网络异常，请稍后重试"))
        }
    }


    private suspend fun loadInuseTemplate(): InuseTemplateBean? {
        val oldBean = uiState.value.inuseTemplateBean
        // Any exception, a failed response or a null data bean all return null, so callers cannot
        // tell them apart.
        return try {
            val response = fetchInuseTemplate()
            if (response.isSuccess) {
                val bean = response.dataBean
                Logger2.log("=============接口=====${bean}")
                if (bean == null) {
                    return null
                }

                // applyid 16 sets both isChain and isChainShop. 14 sets only isChain, and any
                // other value leaves both flags untouched.
                if (bean.applyid == 14 || bean.applyid == 16) {
                    bean.isChain = true
                    if (bean.applyid == 16) bean.isChainShop = true
                }
                // Flags are set before this comparison, so a freshly fetched bean is compared with
                // its chain flags already applied. When it equals the cached one, storing it and
                // reapplying the background are both skipped.
                if (bean == oldBean){
                    bean
                }else{
                    DataStoreUtils.putObject("inuse_template_bean",bean)
                    applyPageBackground(bean)
                }
                bean
            } else {
                ToastUtils.showMessageIfNotNull(response.msg ?: "数据解析异常")
                Logger2.log("=============接口异常数据解析异常:${response.msg}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("=============接口异常${e}")
            null
        }
    }

    private suspend fun updateAgentBindDate(agentId: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val currentDate = sdf.format(Date())

        val lastShowDate = SiteInfoDataStore.getAgentBindShowDate(agentId)
        var shouldShowDialog = false

        // Returns true at most once per agent per local calendar day. The date is saved before the
        // caller acts on the result, so it counts as shown even if the dialog never appears.
        if (lastShowDate != currentDate) {
            SiteInfoDataStore.saveAgentBindShowDate(agentId, currentDate)
            shouldShowDialog = true
        }

        return shouldShowDialog
    }

    override fun createInitialState(): LiveInfoUiState = LiveInfoUiState()

}
