/*
 * Shows the error view when the main frame fails and hides it only when a page finishes without
 * such a failure since it started; links whose scheme is not http, https, about, javascript, file
 * or data go to another app, either at once or after a confirming dialog, unless the way is
 * DISALLOW.
 */
package com.just.agentweb;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Part of the AgentWeb stand-in (see {@link AgentWeb}): the web client pages extend. It shows the
 * main-frame error view when the page itself fails and hides it when a page loads, and opens links
 * to other apps (non-http schemes) as the builder's OpenOtherPageWays says.
 */
public class WebViewClient extends android.webkit.WebViewClient {
    private AgentWeb agentWeb;
    private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
    private boolean interceptUnknownUrl;
    private boolean mainFrameFailed;

    void attach(AgentWeb agentWeb, DefaultWebClient.OpenOtherPageWays ways, boolean interceptUnknownUrl) {
        this.agentWeb = agentWeb;
        this.openOtherPageWays = ways;
        this.interceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mainFrameFailed = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!mainFrameFailed && agentWeb != null) {
            agentWeb.hideMainFrameError();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request != null && request.isForMainFrame()) {
            mainFrameFailed = true;
            if (agentWeb != null) {
                agentWeb.showMainFrameError();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request != null ? request.getUrl() : null;
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
            return false;
        }
        return openOtherApp(uri);
    }

    /** Opens a link of another app; true when the WebView must not load it itself. */
    private boolean openOtherApp(final Uri uri) {
        if (agentWeb == null || openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW) {
            return interceptUnknownUrl;
        }
        final Intent intent;
        try {
            intent = "intent".equalsIgnoreCase(uri.getScheme())
                    ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (Exception e) {
            return interceptUnknownUrl;
        }
        final android.app.Activity activity = agentWeb.getActivity();
        if (activity == null || activity.isFinishing()) {
            return interceptUnknownUrl;
        }
        if (openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DERECT) {
            startOrIgnore(activity, intent);
            return true;
        }
        new AlertDialog.Builder(activity)
                .setMessage("是否打开其他应用？")
                .setPositiveButton("打开", (dialog, which) -> startOrIgnore(activity, intent))
                .setNegativeButton("取消", null)
                .show();
        return true;
    }

    private static void startOrIgnore(android.app.Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app handles this link; nothing to open.
        }
    }
}
