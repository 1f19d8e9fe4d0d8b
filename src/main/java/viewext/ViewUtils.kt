package viewext

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup

/**
 * Visibility and click helpers for views. Hidden views are GONE, so they take no space.
 */
object ViewUtils {

    /** Clicks closer than this to the last handled click are dropped. */
    private const val THROTTLE_INTERVAL_MS = 500L

    /** Makes [view] VISIBLE. */
    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /** Makes [view] GONE. */
    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** Makes [view] VISIBLE when [visible] is true, GONE otherwise. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Sets a click listener on [view] that ignores repeated taps: a click within 500 ms of the last
     * handled one does nothing.
     */
    @JvmStatic
    fun setThrottledClickListener(view: View, listener: (View) -> Unit) {
        var lastClickTime = 0L
        view.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            if (lastClickTime == 0L || now - lastClickTime >= THROTTLE_INTERVAL_MS) {
                lastClickTime = now
                listener(v)
            }
        }
    }

    /** Detaches [view] from its parent, if it has one, so it can be added elsewhere. */
    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}

/** Makes this view VISIBLE when [visible] is true, GONE otherwise. */
fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)
