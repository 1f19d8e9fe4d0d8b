/*
 * Collector for the menu list: an empty list clears the menu fragments, and any other list is
 * handed to the helper to apply as remote menus.
 */
package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu
import kotlinx.coroutines.flow.FlowCollector

internal class MainBottomMenuListCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<List<MainBottomMenu>> {

    suspend fun onMenusChanged(list: List<MainBottomMenu>) {
        if (list.isEmpty()) helper.removeMenuFragments() else helper.applyRemoteMenus(list)
    }

    override suspend fun emit(value: List<MainBottomMenu>) {
        return onMenusChanged(value)
    }
}
