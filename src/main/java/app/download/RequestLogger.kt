/*
 * Holds weak references to a fragment and a log-output helper. Exposes two fixed separator lines,
 * each built once on first read, plus a logRequest method callable from page JavaScript.
 */
package app.download

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.norvovia.utils.LogFileOutputUtils
import java.lang.ref.WeakReference

class RequestLogger(fragment: Fragment, logUtils: LogFileOutputUtils) {
    private val fragmentRef = WeakReference(fragment)
    /**
     * A weak reference means the helper can be collected once nothing else holds it.
     */
    private val logUtilsRef = WeakReference(logUtils)

    private val starSeparator = lazy { "**************************************************" }
    private val equalsSeparator = lazy { "==================================================" }

    val equalsLine: String
        get() = equalsSeparator.value

    val starLine: String
        get() = starSeparator.value

    @JavascriptInterface
    fun logRequest(request: String?) {
    }
}
