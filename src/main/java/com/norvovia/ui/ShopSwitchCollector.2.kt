package com.norvovia.ui

import com.vellevik.lib_base.bean.ShopSwitchBean
import kotlinx.coroutines.flow.FlowCollector

internal class ShopSwitchCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<ShopSwitchBean> {

    /**
     * The switch bean is unused, and each change simply refreshes decoration.
     */
    suspend fun onShopSwitched(bean: ShopSwitchBean) {
        helper.refreshDecoration()
    }

    override suspend fun emit(value: ShopSwitchBean) {
        return onShopSwitched(value)
    }
}
