package jsbridge

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.download.ScriptLoader
import app.liveroom.notify.VzanSPUtils
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.utils.LogFileOutputUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Performance debugging of the system-WebView pages. It is on while web debugging is switched on
 * in the settings (for a day); then pages log their timings and network requests to files in the
 * `webview` log directory, show an overlay naming those files, and get the developer's script
 * (see [ScriptLoader]) injected.
 */
object DebugHelper {
    private const val LOG_DIR = "webview"

    @Volatile
    private var cachedScript: String? = null

    fun isPerfEnabled(): Boolean = VzanSPUtils.isDebugWebWithinDay()

    /** Loads the script to inject and keeps it for [pollInjectedScript]. */
    suspend fun loadInjectedScript(): String? = ScriptLoader.load().also { cachedScript = it }

    /** The script loaded before, or loads it now. */
    suspend fun pollInjectedScript(): String? = cachedScript ?: loadInjectedScript()

    /** Loads the script and runs it in the fragment's page; the page keeps it for later loads. */
    suspend fun injectScript(fragment: BaseWebViewFragment<*, *>) {
        val script = loadInjectedScript()
        fragment.injectedScript = script
        if (!script.isNullOrEmpty()) {
            fragment.webView?.evaluateJavascript(script, null)
        }
    }

    fun createLogger(): LogFileOutputUtils = LogFileOutputUtils(LOG_DIR, "perf_${today()}.log")

    fun createNetworkLogger(): LogFileOutputUtils = LogFileOutputUtils(LOG_DIR, "network_${today()}.log")

    /** A small overlay naming the two log files and their sizes; a tap refreshes the sizes. */
    fun createTextView(
        fragment: Fragment,
        logger: LogFileOutputUtils,
        networkLogger: LogFileOutputUtils
    ): TextView = TextView(fragment.requireContext()).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.START
        )
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        setTextColor(Color.WHITE)
        textSize = 10f
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        fun describe() {
            text = "perf: ${logger.getLogFile().path} (${logger.getLogFileSize()} B)\n" +
                "network: ${networkLogger.getLogFile().path} (${networkLogger.getLogFileSize()} B)"
        }
        describe()
        setOnClickListener { describe() }
    }

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
}
