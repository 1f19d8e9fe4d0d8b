package com.norvovia.ui.web

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 延迟刷新 lambda
 */
internal fun delayedRefresh(fragment: BaseWebViewFragment<*, *>): suspend CoroutineScope.() -> Unit = {
    delay(500)
    fragment.getRefreshLayout()?.finishRefresh()
}
