package com.norvovia.ui

import ads.quavomex.QuavomexOpenGrayUtils
import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils as UserSession
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.ClusterType
import kotlinx.coroutines.flow.FlowCollector

//监听直播间id是否改变
class ShopSwitchCollector(private val activity: HomeActivity) : FlowCollector<ShopSwitchBean?> {
    override suspend fun emit(value: ShopSwitchBean?) {
        // The state is null until a switch is loaded or after the selection is cleared.
        value?.let { handleShopSwitch(it) }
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

/**
 * The bottom menu's collector of the shop switch (it stood in ShopSwitchCollector.2.kt under the
 * same name as the activity's collector above).
 */
internal class MenuShopSwitchCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<ShopSwitchBean> {

    /**
     * The switch bean is unused, and each change simply refreshes decoration.
     */
    suspend fun onShopSwitched(bean: ShopSwitchBean) {
        helper.restartDecorationJob()
    }

    override suspend fun emit(value: ShopSwitchBean) {
        return onShopSwitched(value)
    }
}
