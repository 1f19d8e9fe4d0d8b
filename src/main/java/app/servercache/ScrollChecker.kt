/*
 * Decides whether a pull-to-refresh may start on a page, combining the page's own top-of-page
 * reports with the view's scroll and height checks. onNavigate raises navigationId and clears both
 * flags. reportTopState keeps a report only if it carries the current navigationId and no
 * main-frame error was seen, so reports from an earlier page are dropped.
 */
package app.servercache

import app.liveroom.notify.Logger2

class ScrollChecker(
    private val canScrollUp: () -> Boolean,
    private val contentHeight: () -> Int,
) {
    @Volatile
    private var navigationId : Long = 0L

    @Volatile
    private var h5AtTop : Boolean = false

    @Volatile
    private var mainFrameError : Boolean = false

    internal val jsBridge = ScrollCheckJs(this)

    /**
     * Refresh is allowed when the main frame failed or the height is not positive; otherwise only
     * when the page reported being at top and the view cannot scroll up. Example: no error, height
     * 800, h5AtTop true, canScrollUp false gives true; canScrollUp true gives false.
     */
    fun canRefresh() : Boolean {
        if (!mainFrameError && contentHeight() > 0) {
            if (h5AtTop) {
                val canScroll = canScrollUp()
                Logger2.log("ScrollCheckJs ==>","[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError][canRefresh:$canScroll]")
                if (!canScroll) {
                    return true
                }
            }
            return false
        }
        return true
    }

    fun buildKey(url : String?) : String = KeyBuilder.build(
        navigationId,
    ).also {
        Logger2.log("ScrollCheckJs ==>","[hashCode:${it.hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError][url = $url]")
    }

    fun onMainFrameError() {
        mainFrameError = true
        Logger2.log("ScrollCheckJs ==>","[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError]")

    }

    fun onNavigate(url : String? = null) {
        synchronized(this) {
            navigationId += 1L
            h5AtTop  = false
            mainFrameError = false
        }
        Logger2.log("ScrollCheckJs ==>","[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError][url = $url]")

    }

    fun onPageStarted() {
        h5AtTop  = false
        Logger2.log("ScrollCheckJs ==>","[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError]")

    }

    fun reportTopState(
        navigationId : Long,
        atTop : Boolean
    ) {
        // Shares this lock with onNavigate, so a report cannot pass the id check and then write
        // after the reset.
        synchronized(this) {
            if(navigationId == this.navigationId && !mainFrameError 
            ) {
                this.h5AtTop = atTop
            }
        }

        Logger2.log("ScrollCheckJs ==>","[hashCode:${hashCode()}][navigationId:${this.navigationId}][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError]")
    }
}
