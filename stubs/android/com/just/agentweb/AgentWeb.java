/*
 * The constructor, called from createAgentWeb(), builds the WebView, its parent layout, indicator,
 * error view and clients all at once. So ready() here does no work and only returns the same
 * object, whereas in AgentWeb ready() is the step that runs this set-up.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for AgentWeb (io.github.justson:agentweb-core), which is not served here. It keeps
 * only the members the app calls: a builder that puts the given system WebView (with its clients)
 * into a parent view, a progress indicator, a main-frame error view, and the small helpers for
 * JavaScript objects, JavaScript calls, URL loading, lifecycle and back navigation.
 */
public class AgentWeb {

    /** How strictly JavaScript interface objects are checked before they are added. */
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity activity;
    private final WebView webView;
    private final FrameLayout webParentLayout;
    private final ProgressBar indicator;
    private final View errorView;
    private final SecurityType securityType;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final JsAccessEntrace jsAccessEntrace;
    private final UrlLoader urlLoader;
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;

    AgentWeb(AgentBuilder builder) {
        this.activity = builder.activity;
        this.securityType = builder.securityType;
        this.webView = builder.webView != null ? builder.webView : new WebView(builder.activity);
        this.webView.getSettings().setJavaScriptEnabled(true);

        webParentLayout = new FrameLayout(builder.activity);
        webParentLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        if (builder.useIndicator) {
            indicator = new ProgressBar(builder.activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setVisibility(View.GONE);
            int height = (int) (3 * builder.activity.getResources().getDisplayMetrics().density);
            webParentLayout.addView(indicator, new FrameLayout.LayoutParams(-1, height));
        } else {
            indicator = null;
        }

        errorView = builder.errorView;
        if (errorView != null) {
            ViewGroup oldParent = (ViewGroup) errorView.getParent();
            if (oldParent != null) {
                oldParent.removeView(errorView);
            }
            errorView.setVisibility(View.GONE);
            webParentLayout.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }

        if (builder.parent != null) {
            if (builder.layoutParams != null) {
                builder.parent.addView(webParentLayout, builder.layoutParams);
            } else {
                builder.parent.addView(webParentLayout);
            }
        }

        WebViewClient client = builder.webViewClient != null ? builder.webViewClient : new WebViewClient();
        client.attach(this, builder.openOtherPageWays, builder.interceptUnknownUrl);
        webView.setWebViewClient(client);
        WebChromeClient chromeClient = builder.webChromeClient != null ? builder.webChromeClient : new WebChromeClient();
        chromeClient.attach(this);
        webView.setWebChromeClient(chromeClient);

        jsInterfaceHolder = new JsInterfaceHolder(webView, securityType);
        jsAccessEntrace = new JsAccessEntrace(webView);
        urlLoader = new UrlLoader(webView);
        webCreator = new WebCreator(webView, webParentLayout);
        webLifeCycle = new WebLifeCycle(webView);
    }

    /** Starts building an AgentWeb for a page hosted by the given activity. */
    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    /** Starts building an AgentWeb for a page hosted by the given fragment. */
    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    Activity getActivity() {
        return activity;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Goes back in the page history; true when there was a page to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Handles the back key by going back in the page history; other keys are not handled. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        return false;
    }

    void onProgress(int newProgress) {
        if (indicator == null) {
            return;
        }
        indicator.setProgress(newProgress);
        indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    void showMainFrameError() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.bringToFront();
        }
    }

    void hideMainFrameError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /** Collects the settings of an AgentWeb; {@link #createAgentWeb()} builds it. */
    public static class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams layoutParams;
        boolean useIndicator;
        WebChromeClient webChromeClient;
        WebViewClient webViewClient;
        View errorView;
        SecurityType securityType = SecurityType.DEFAULT_CHECK;
        WebView webView;
        DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            this.useIndicator = true;
            return this;
        }

        public AgentBuilder closeIndicator() {
            this.useIndicator = false;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(View view) {
            this.errorView = view;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    /** A built AgentWeb before its first page: {@link #ready()} then {@link #get()} or {@link #go(String)}. */
    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                agentWeb.getUrlLoader().loadUrl(url);
            }
            return agentWeb;
        }
    }
}
