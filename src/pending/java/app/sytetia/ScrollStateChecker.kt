/*
 * Decides whether a pull-to-refresh may start over a web page. It does this from an H5 at-top
 * flag, a main-frame error flag and callbacks that report scrollability and content height.
 * startNavigation opens a new navigation id and clears both flags. updateAtTop accepts reports
 * only for the current id. markMainFrameError forces canRefresh to true until the next navigation.
 * Every state change is logged together with the current flags.
 */
package app.sytetia

import app.liveroom.notify.Logger2 as LogUtils

/** 记录 H5 页面的导航、顶部与主框架错误状态，用于判断是否允许下拉刷新。 */
internal class ScrollStateChecker(
    private val canScrollUp: () -> Boolean,
    private val contentHeight: () -> Int
) {
    /**
     * Example: after startNavigation moves the id from 3 to 4, a late updateAtTop(3, true) is
     * ignored.
     */
    @Volatile
    private var navigationId = 0L
    @Volatile
    private var h5AtTop = false
    @Volatile
    private var mainFrameError = false

    /** 主框架出错或内容高度为 0 时允许刷新；否则仅在 H5 处于顶部且不能继续上滚时允许。 */
    fun canRefresh(): Boolean {
        if (mainFrameError || contentHeight() <= 0) return true
        // The log is written only when the page reports being at top. In that case refresh is
        // allowed exactly when canScrollUp returns false.
        return if (!h5AtTop) false else canScrollUp().also {
            LogUtils.log(
                "ScrollCheckJs ==>",
                "[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError][canRefresh:$it]"
            )
        }.not()
    }

    /**
     * The key comes from the current navigationId only; url appears only in the log line. The
     * logged hash is the key's hash, not this checker's.
     */
    fun getCacheKey(url: String?): String = CacheKeyBuilder.build(navigationId).also {
        LogUtils.log(
            "ScrollCheckJs ==>",
            "[hashCode:${it.hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError][url = $url]"
        )
    }

    /** 标记主框架加载出错，直到下一次导航开始。 */
    fun markMainFrameError() {
        mainFrameError = true
        LogUtils.log(
            "ScrollCheckJs ==>",
            "[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError]"
        )
    }

    /** 开始新一轮主框架导航，并重置顶部与错误状态。 */
    fun startNavigation(url: String? = null) {
        // The increment and both resets happen under the same lock as updateAtTop's check-and-set.
        // Without it, a report from the old navigation could set h5AtTop after the reset.
        synchronized(this) {
            navigationId++
            h5AtTop = false
            mainFrameError = false
        }
        LogUtils.log(
            "ScrollCheckJs ==>",
            "[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError][url = $url]"
        )
    }

    fun resetAtTop() {
        // Unlike updateAtTop, this clears the flag without checking the navigation id and without
        // taking the lock.
        h5AtTop = false
        LogUtils.log(
            "ScrollCheckJs ==>",
            "[hashCode:${hashCode()}][navigationId:$navigationId][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError]"
        )
    }

    /**
     * 仅当 [navigationId] 与当前导航一致且主框架未出错时更新顶部状态。
     */
    fun updateAtTop(navigationId: Long, atTop: Boolean) {
        synchronized(this) {
            if (navigationId == this.navigationId && !mainFrameError) {
                h5AtTop = atTop
            }
        }
        LogUtils.log(
            "ScrollCheckJs ==>",
            "[hashCode:${hashCode()}][navigationId:${this.navigationId}][h5AtTop:$h5AtTop][mainFrameError:$mainFrameError]"
        )
    }

    /**
     * The bridge is created during construction with this. Because it is declared last, every
     * field above is already initialized when ScrollBridge receives it.
     */
    val bridge = ScrollBridge(this)
}
