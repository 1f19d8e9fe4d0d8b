package com.norvovia.ui.web

import com.norvovia.utils.WebViewConfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * URL 参数更新 FlowCollector
 */
class UrlUpdateCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Nothing happens while no URL is set.
        if (!fragment.webViewModel.url.isNullOrEmpty()) {
            fragment.webViewModel.url =
                WebViewConfig.replaceAppTpParam(fragment.webViewModel.url)
            // This second update runs after the first and builds on the URL it produced.
            fragment.webViewModel.url =
                WebViewConfig.getDebugStr(fragment.webViewModel.url)
        }
    }
}
