/*
 * Collector that, on every emission whatever its value, removes the menu fragments, clears the
 * menu list and selection, then restarts the decoration job.
 */
package com.norvovia.ui

import kotlinx.coroutines.flow.FlowCollector

internal class MenuResetCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<Boolean> {

    suspend fun onMenuReset(reset: Boolean) {
        helper.removeMenuFragments()
        helper.menusState.value = emptyList()
        helper.selectedMenuState.value = null
        helper.restartDecorationJob()
    }

    override suspend fun emit(value: Boolean) {
        return onMenuReset(value)
    }
}
