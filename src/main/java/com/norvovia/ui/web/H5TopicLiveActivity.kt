package com.norvovia.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.norvovia.bean.AppPlayerTopicInfoBean

/**
 * Shows an H5 page (a topic, a live room, an order page...) full screen in a WebView. Links the
 * page opens stay in the WebView; back goes back in the page history before closing the screen.
 */
class H5TopicLiveActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                return scheme != "http" && scheme != "https"
            }
        }
        setContentView(webView)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::webView.isInitialized) webView.saveState(outState)
    }

    override fun onDestroy() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        /** Whether the caller asked for the native player; the page itself plays in the WebView. */
        const val EXTRA_NATIVE_PLAYER = "isNativePlayer"
        const val EXTRA_TOPIC_INFO = "topicInfo"

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, H5TopicLiveActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Opens [url] with the topic info the server returned for it. */
        @JvmStatic
        fun startWithTopicInfo(
            context: Context,
            url: String,
            isNativePlayer: Boolean,
            topicInfo: AppPlayerTopicInfoBean
        ) {
            val intent = Intent(context, H5TopicLiveActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_NATIVE_PLAYER, isNativePlayer)
            intent.putExtra(EXTRA_TOPIC_INFO, topicInfo)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
