package com.vellevik.lib_base.base.mvi

import com.vellevik.lib_base.base.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * Base of the MVI view models: one screen state [S] that only reducers change, intents [I] from
 * the screen handled by [handleIntent], and one-shot effects [E] (navigation, toasts) that the
 * screen receives once each.
 */
abstract class BaseMviViewModel<S, I, E>(initialState: S) : BaseViewModel() {
    private val stateFlow = MutableStateFlow(initialState)

    /** Effects wait here until the screen collects them, so none is lost while it is stopped. */
    private val effectChannel = Channel<E>(Channel.UNLIMITED)

    /** The screen state. */
    val state: StateFlow<S> = stateFlow.asStateFlow()

    /** The state at this moment. */
    val currentState: S
        get() = stateFlow.value

    /** One-shot effects; each one reaches a single collector once. */
    val effect: Flow<E> = effectChannel.receiveAsFlow()

    /** Replaces the state by what [reducer] makes of the current one. */
    protected fun updateState(reducer: S.() -> S) {
        stateFlow.update { it.reducer() }
    }

    /** Sends a one-shot effect to the screen. */
    protected fun sendEvent(event: E) {
        effectChannel.trySend(event)
    }

    /** Handles one intent of the screen. */
    abstract fun handleIntent(intent: I)

    /** Passes an intent of the screen to [handleIntent]. */
    fun dispatch(intent: I) = handleIntent(intent)

    override fun onCleared() {
        effectChannel.close()
        super.onCleared()
    }
}
