package app.liveroom.notify

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's open activities, oldest first, kept from the Application's activity callbacks: an
 * activity is added when it is created and removed when it is destroyed, so the last one is the
 * most recently opened. The Application calls [init] in onCreate.
 */
object ActivityStack {

    private val activities = CopyOnWriteArrayList<Activity>()

    private lateinit var application: Application

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Starts following the activities of [application]; called once, in Application.onCreate.
     */
    @JvmStatic
    fun init(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /**
     * The open activities, oldest first, as a copy.
     */
    @JvmStatic
    fun getActivityList(): List<Activity> = activities.toList()

    /**
     * The most recently opened activity that is not destroyed yet (it may be finishing), or null
     * when none is open.
     */
    @JvmStatic
    fun currentActivity(): Activity? = activities.lastOrNull()

    /**
     * The most recently opened activity of class [cls], or null.
     */
    @JvmStatic
    fun <T : Activity> findActivity(cls: Class<T>): T? {
        return activities.lastOrNull { it.javaClass == cls }?.let { cls.cast(it) }
    }

    @JvmStatic
    fun hasActivity(cls: Class<out Activity>): Boolean = activities.any { it.javaClass == cls }

    /**
     * Finishes every open activity of class [cls].
     */
    @JvmStatic
    fun finishActivity(cls: Class<out Activity>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    /**
     * Finishes every activity opened after the most recent one of class [cls], so that one is on
     * top again. Nothing happens when no activity of that class is open.
     */
    @JvmStatic
    fun backTo(cls: Class<out Activity>) {
        val list = activities.toList()
        val index = list.indexOfLast { it.javaClass == cls }
        if (index < 0) return
        list.subList(index + 1, list.size).forEach { it.finish() }
    }

    /**
     * Finishes every open activity.
     */
    @JvmStatic
    fun exitApp() {
        activities.toList().forEach { it.finish() }
    }
}
