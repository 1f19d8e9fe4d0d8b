package com.just.agentweb;

import android.webkit.CookieManager;

/**
 * Part of the AgentWeb stand-in (see {@link AgentWeb}): the cookie helpers, on the system
 * WebView's cookie store.
 */
public final class AgentWebConfig {
    private AgentWebConfig() {
    }

    /** Sets one cookie ("name=value; attributes") for the URL. */
    public static void syncCookie(String url, String cookie) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(url, cookie);
        manager.flush();
    }

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** Drops the cookies whose expiry has passed. */
    @SuppressWarnings("deprecation")
    public static void removeExpiredCookies() {
        CookieManager.getInstance().removeExpiredCookie();
    }
}
