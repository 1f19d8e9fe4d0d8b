/*
 * Passes each Boolean a flow emits to setVisibleState on the wrapped MutableState.
 */
package com.norvovia.components2

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class BooleanStateCollector(private val state: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        state.setVisibleState(value)
    }
}
