/*
 * Collector for a non-null flag flow; every emitted value, true or false, only restarts the
 * helper's decoration job.
 */
package com.norvovia.ui

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanUpdateCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<Boolean> {

    suspend fun onFlagUpdate(flag: Boolean) {
        helper.restartDecorationJob()
    }

    override suspend fun emit(value: Boolean) {
        return onFlagUpdate(value)
    }
}
