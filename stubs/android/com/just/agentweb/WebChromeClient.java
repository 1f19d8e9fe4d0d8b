package com.just.agentweb;

import android.webkit.WebView;

/**
 * Part of the AgentWeb stand-in (see {@link AgentWeb}): the chrome client pages extend; it drives
 * the progress indicator.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
    private AgentWeb agentWeb;

    void attach(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.onProgress(newProgress);
        }
    }
}
