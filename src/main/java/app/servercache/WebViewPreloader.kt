/*
 * Warms up a WebView once, when the object is first used: it creates one throwaway view with
 * JavaScript on and a blank page, then destroys it after a delay.
 */
package app.servercache

import android.os.Build
import android.webkit.WebView
import coroutine.DelayUtils
import appcontext.AppContextHolder
import app.liveroom.notify.VzanSPUtils as AppSpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WebViewPreloader {
    init {
        // The getCurrentWebViewPackage method exists only from API 26, and its result is
        // discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()
        }

        // The stored preference chooses between the SDK WebView and the platform WebView.
        if (AppSpUtils.isWebTbs()) {
            createTbsWebView()
        }else{
            createDefaultWebView()
        }
    }

    /**
     * Accessing the object runs the init block, so calling this is enough to trigger the warm-up.
     */
    fun doNothing(){

    }

    fun createDefaultWebView(){
        val webView  = WebView(AppContextHolder.getContext()).apply {
            settings.javaScriptEnabled = true
            loadUrl("about:blank")
        }
        // Destruction runs on the main thread, because the view was created there.
        CoroutineScope(Dispatchers.Main).launch {
            DelayUtils.delay(3000)
            webView.destroy()
        }
    }

    fun createTbsWebView(){
        val tbsWebView = com.tencent.smtt.sdk.WebView(AppContextHolder.getContext()).apply {
            settings.javaScriptEnabled = true
            loadUrl("about:blank")
        }
        CoroutineScope(Dispatchers.Main).launch {
            DelayUtils.delay(3000)
            tbsWebView.destroy()
        }
    }
}
