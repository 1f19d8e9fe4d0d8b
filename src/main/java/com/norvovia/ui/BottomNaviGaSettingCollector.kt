/*
 * Collector that reacts to each bottom navigation setting bean by restarting the helper's
 * decoration job; the bean's fields are never read here.
 */
package com.norvovia.ui

import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import kotlinx.coroutines.flow.FlowCollector

internal class BottomNaviGaSettingCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<BottomNaviGaSettingBean> {

    suspend fun onGaSettingChanged(bean: BottomNaviGaSettingBean) {
        helper.restartDecorationJob()
    }

    override suspend fun emit(value: BottomNaviGaSettingBean) {
        return onGaSettingChanged(value)
    }
}
