/*
 * Loads a script, always stores it on the fragment, and runs it in the WebView only when
 * non-empty.
 */
package com.norvovia.ui.web

import app.download.ScriptLoader
import kotlinx.coroutines.CoroutineScope

/**
 * 脚本注入 lambda
 */
internal fun injectScript(fragment: BaseWebViewFragment<*, *>): suspend CoroutineScope.() -> Unit = {
    val script: String? = ScriptLoader.load()
    fragment.injectedScript = script

    if (!script.isNullOrEmpty()) {
        fragment.webView?.evaluateJavascript(script, null)
    }
}
