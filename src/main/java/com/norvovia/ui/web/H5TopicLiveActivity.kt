package com.norvovia.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.norvovia.R
import com.norvovia.bean.AppPlayerTopicInfoBean

/**
 * Shows an H5 page (a topic, a live room, an order page...) full screen in [H5TopicLiveFragment],
 * a web page of the tabs' kind: the same session cookies and JS bridges. Back goes back in the page
 * history before closing the screen.
 */
class H5TopicLiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        setContentView(FrameLayout(this).apply { id = R.id.frame_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, H5TopicLiveFragment().apply { arguments = bundleOf(EXTRA_URL to url) })
                .commit()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val page = supportFragmentManager.findFragmentById(R.id.frame_container) as? H5TopicLiveFragment
                val webView = page?.webView
                if (webView?.canGoBack() == true) webView.goBack() else finish()
            }
        })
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

/** The page of [H5TopicLiveActivity]: the URL the screen was opened with, under the tabs' title bar. */
class H5TopicLiveFragment : TabWebViewFragment() {
    override val pagePath: String = ""

    override fun pageUrl(): String = requireArguments().getString(H5TopicLiveActivity.EXTRA_URL).orEmpty()
}
