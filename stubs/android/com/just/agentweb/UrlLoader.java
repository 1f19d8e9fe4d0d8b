package com.just.agentweb;

import android.webkit.WebView;

/**
 * Part of the AgentWeb stand-in (see {@link AgentWeb}): loads and reloads pages.
 */
public class UrlLoader {
    private final WebView webView;

    UrlLoader(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }
}
