package events

import app.liveroom.notify.EventBus
import com.vellevik.lib_base.bean.MessageEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The app's signals (the MessageEvents posted on the app's event bus) as a flow, for code that
 * reacts to any of them in a coroutine instead of subscribing to the bus.
 */
object AppSignals {
    private val flow = MutableSharedFlow<MessageEvent<*>>(extraBufferCapacity = 16)

    @Volatile
    private var registered = false

    /** Receives the bus's events for the flow. */
    class Receiver internal constructor() {
        @Subscribe(threadMode = ThreadMode.POSTING)
        fun onMessageEvent(event: MessageEvent<*>) {
            flow.tryEmit(event)
        }
    }

    private val receiver = Receiver()

    /** The events posted from the first call on; none is replayed to a later collector. */
    fun signals(): SharedFlow<MessageEvent<*>> {
        if (!registered) {
            synchronized(this) {
                if (!registered) {
                    EventBus.register(receiver)
                    registered = true
                }
            }
        }
        return flow.asSharedFlow()
    }
}
