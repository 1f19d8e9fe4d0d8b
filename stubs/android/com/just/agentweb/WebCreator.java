package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Part of the AgentWeb stand-in (see {@link AgentWeb}): the WebView and the layout wrapping it.
 */
public class WebCreator {
    private final WebView webView;
    private final FrameLayout webParentLayout;

    WebCreator(WebView webView, FrameLayout webParentLayout) {
        this.webView = webView;
        this.webParentLayout = webParentLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    public FrameLayout getWebParentLayout() {
        return webParentLayout;
    }
}
