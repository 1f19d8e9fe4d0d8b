/*
 * Exposes a page-callable method that logs each reported at-top state and forwards it, with its
 * navigation id, to the scroll checker.
 */
package app.servercache

import android.webkit.JavascriptInterface
import app.liveroom.notify.Logger2

internal class ScrollCheckJs(
    private val coordinator: ScrollChecker
) {

    @JavascriptInterface
    fun updateTopState(navigationId: Long, atTop: Boolean) {
        Logger2.log("ScrollCheckJs ==>", "[hashCode:${hashCode()}][navigationId:${navigationId}][atTop:${atTop}]")
        coordinator.reportTopState(navigationId, atTop)
    }
}
