/*
 * Turns each value collected from a flow into one refresh of the view model's recent rooms list,
 * ignoring the value itself.
 */
package com.norvovia.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class LiveTickCollector(
    private val model: ShopLiveSwitchViewModel
) : FlowCollector<Long> {
    // 每收到一个 tick 就刷新一次最近直播间列表
    override suspend fun emit(value: Long) = model.refreshRecentRooms()
}
