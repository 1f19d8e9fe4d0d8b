package appcontext

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Holds the application context for code that has no Context of its own. The Application sets it
 * first thing in onCreate.
 */
object AppContextHolder {
    private lateinit var appContext: Context

    @JvmStatic
    fun init(application: Application) {
        appContext = application.applicationContext
    }

    @JvmStatic
    fun getContext(): Context = appContext

    /** True in a debuggable (test) build, where the scan's test schemes open their links. */
    @JvmStatic
    fun isDebuggableBuild(): Boolean = (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
