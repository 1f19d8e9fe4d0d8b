package ads.quavomex

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The short-play (short drama) SDK's state in the app: whether it has been started and is ready
 * to show its pages.
 */
object QuavomexShortPlay {
    private val ready = MutableStateFlow(false)

    /** True once the SDK is ready. */
    fun isReady(): StateFlow<Boolean> = ready.asStateFlow()

    /** Records whether the SDK is ready; its start-up reports the outcome here. */
    fun setReady(isReady: Boolean) {
        ready.value = isReady
    }
}
