package com.norvovia.ui.web.tbs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.norvovia.R

/**
 * The X5 twin of H5TopicLiveActivity, used when the X5 engine is switched on: shows an H5 page (a
 * topic, a live room, an order page...) full screen in [H5TopicLiveTbsFragment], a web page of the
 * X5 tabs' kind with their session cookies and JS bridges. Back goes back in the page history
 * before closing the screen.
 */
class H5TopicLiveTbsActivity : AppCompatActivity() {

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
                .replace(R.id.frame_container, H5TopicLiveTbsFragment().apply { arguments = bundleOf(EXTRA_URL to url) })
                .commit()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val page = supportFragmentManager.findFragmentById(R.id.frame_container) as? H5TopicLiveTbsFragment
                val webView = page?.webView
                if (webView?.canGoBack() == true) webView.goBack() else finish()
            }
        })
    }

    companion object {
        const val EXTRA_URL = "url"

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, H5TopicLiveTbsActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/** The page of [H5TopicLiveTbsActivity]: the URL the screen was opened with, under the tabs' title bar. */
class H5TopicLiveTbsFragment : TabTbsWebViewFragment() {
    override val pagePath: String = ""

    override fun pageUrl(): String = requireArguments().getString(H5TopicLiveTbsActivity.EXTRA_URL).orEmpty()
}
