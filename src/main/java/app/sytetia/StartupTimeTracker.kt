/*
 * Stores the launch time in the APP_LAST_TIME preferences and reports whether more than 35 minutes
 * have passed since the previous launch. Initializing restarted reads lastStartTime, so the stored
 * time is read and overwritten as soon as the object is first touched.
 */
package app.sytetia

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import appcontext.AppContextHolder

internal object StartupTimeTracker {
    private val prefs: SharedPreferences by lazy {
        AppContextHolder.getContext().getSharedPreferences(
            "APP_LAST_TIME",
            Context.MODE_PRIVATE
        )
    }

    /** 首次访问时读取上一次时间并覆盖为本次启动时间，后续访问复用首次结果。 */
    val lastStartTime: Long by lazy {
        // When no time is stored, the default 0 makes restarted true, because the difference is
        // then the whole current epoch time.
        prefs.getLong("time", 0L).also {
            prefs.edit { putLong("time", System.currentTimeMillis()) }
        }
    }

    /** 距上次启动超过 2100000 毫秒（35 分钟）。 */
    val restarted: Boolean = System.currentTimeMillis() - lastStartTime > 2100000L
}
