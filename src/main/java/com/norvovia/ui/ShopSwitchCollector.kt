package com.norvovia.ui

import ads.quavomex.QuavomexOpenGrayUtils
import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils as UserSession
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.ClusterType
import kotlinx.coroutines.flow.FlowCollector

//监听直播间id是否改变
class ShopSwitchCollector(private val activity: HomeActivity) : FlowCollector<ShopSwitchBean> {
    override suspend fun emit(value: ShopSwitchBean) {
        handleShopSwitch(value)
    }

    private fun handleShopSwitch(shopSwitch: ShopSwitchBean) {
        Logger2.info("==========getCacheShopSwitch====6666666=======$shopSwitch")
        val clusterType = ClusterType.fromValue("2")
        if (clusterType == ClusterType.STYLE_3) {
            return
        } else if (UserSession.isAuditVersion() && "".contains(AppInitUtils.UMChannelName)) {
            return
        }

        QuavomexOpenGrayUtils.onShopSwitchChanged()
        Logger2.info("==============监听直播间id是否改变============$shopSwitch")
    }
}
