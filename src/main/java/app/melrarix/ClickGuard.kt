package app.melrarix

import android.os.SystemClock

/**
 * Filters repeated taps: a tap within [MIN_INTERVAL_MS] of the last accepted one counts as fast.
 */
object ClickGuard {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /** True when this tap follows the last accepted one too quickly; otherwise it is accepted. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_INTERVAL_MS) return true
        lastClickTime = now
        return false
    }
}
