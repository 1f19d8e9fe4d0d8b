package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Part of the AgentWeb stand-in (see {@link AgentWeb}): pauses, resumes and destroys the WebView.
 */
public class WebLifeCycle {
    private final WebView webView;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.stopLoading();
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }
}
