package app.liveroom.notify

import org.greenrobot.eventbus.EventBus as GreenRobotEventBus

/**
 * The app's event bus: registers subscribers on, and posts events to, the default
 * org.greenrobot.eventbus bus.
 */
object EventBus {

    /** Registers [subscriber]; a subscriber already registered is left as it is. */
    @JvmStatic
    fun register(subscriber: Any) {
        val bus = GreenRobotEventBus.getDefault()
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber)
        }
    }

    /** Unregisters [subscriber]; one that is not registered is ignored. */
    @JvmStatic
    fun unregister(subscriber: Any) {
        val bus = GreenRobotEventBus.getDefault()
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber)
        }
    }

    /** Posts [event] to every registered subscriber of its type. */
    @JvmStatic
    fun post(event: Any) {
        GreenRobotEventBus.getDefault().post(event)
    }
}
