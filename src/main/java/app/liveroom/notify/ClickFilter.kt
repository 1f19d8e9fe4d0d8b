package app.liveroom.notify

import android.os.SystemClock

/**
 * Drops repeated taps: a click that comes within [MIN_INTERVAL_MS] of the last accepted one counts
 * as a fast click.
 */
object ClickFilter {

    private const val MIN_INTERVAL_MS = 500L

    private var lastClickTime = 0L

    /**
     * True when this click follows the last accepted one too closely and should be ignored;
     * otherwise the click is accepted and its time remembered.
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }
}
