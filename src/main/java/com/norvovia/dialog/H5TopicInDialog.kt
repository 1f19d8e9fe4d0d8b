package com.norvovia.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.norvovia.bean.HistoryTopicBean

/**
 * Shows a topic's H5 page (a recognised share text, a viewing-history entry, an app link's topic)
 * in a dialog over the current screen, in the lower part of the screen. Links the page opens stay
 * in the dialog's WebView; back goes back in the page history before closing the dialog.
 */
class H5TopicInDialog : DialogFragment() {

    companion object {
        private const val ARG_TOPIC = "topic"
        private const val ARG_URL = "url"

        /** The share of the screen height the dialog takes. */
        private const val HEIGHT_RATIO = 0.75f

        fun newInstance(topic: HistoryTopicBean, url: String): H5TopicInDialog =
            H5TopicInDialog().apply { arguments = bundleOf(ARG_TOPIC to topic, ARG_URL to url) }
    }

    private var webView: WebView? = null

    /** The topic the dialog shows. */
    @Suppress("DEPRECATION")
    val topic: HistoryTopicBean?
        get() = arguments?.getSerializable(ARG_TOPIC) as? HistoryTopicBean

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                return scheme != "http" && scheme != "https"
            }
        }
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString(ARG_URL)
        if (url.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        val web = webView ?: return
        if (savedInstanceState == null || web.restoreState(savedInstanceState) == null) {
            web.loadUrl(url)
        }
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.action == android.view.KeyEvent.ACTION_UP && web.canGoBack()) {
                web.goBack()
                true
            } else {
                false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val height = (resources.displayMetrics.heightPixels * HEIGHT_RATIO).toInt()
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        window.setGravity(Gravity.BOTTOM)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
