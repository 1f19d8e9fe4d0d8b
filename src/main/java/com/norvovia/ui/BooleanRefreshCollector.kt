/*
 * Flow collector that ignores each emitted nullable flag and restarts the helper's decoration job
 * on every emission.
 */
package com.norvovia.ui

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanRefreshCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<Boolean?> {

    suspend fun onBooleanRefresh(b: Boolean?) {
        helper.restartDecorationJob()
    }

    override suspend fun emit(value: Boolean?) {
        return onBooleanRefresh(value)
    }
}
