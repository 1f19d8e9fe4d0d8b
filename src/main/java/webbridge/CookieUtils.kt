package webbridge

import android.webkit.CookieManager

/**
 * Writes cookies into the system WebView's cookie store.
 */
object CookieUtils {

    /**
     * Sets [cookie] (a "name=value[;attributes]" string) for [url] and flushes the store, so the
     * next request of a page under that url sends it.
     */
    @JvmStatic
    fun setCookie(url: String, cookie: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, cookie)
        cookieManager.flush()
    }
}
