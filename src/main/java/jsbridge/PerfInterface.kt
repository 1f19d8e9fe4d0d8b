package jsbridge

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.norvovia.utils.LogFileOutputUtils
import java.lang.ref.WeakReference

/**
 * JavaScript object `PerfInterface` of pages in performance-debug mode: the page and the native
 * side write their timing records into the performance log, tagged with the page's class.
 */
class PerfInterface(fragment: Fragment, private val logger: LogFileOutputUtils) {
    private val fragmentRef = WeakReference(fragment)

    @JavascriptInterface
    fun logPerf(message: String?) {
        if (message.isNullOrEmpty()) return
        val page = fragmentRef.get()?.javaClass?.simpleName ?: "-"
        logger.logD("[$page] $message")
    }
}
