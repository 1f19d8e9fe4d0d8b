/*
 * Reloads the fragment's page on every emission, whatever the Boolean value.
 */
package com.norvovia.ui.web

import kotlinx.coroutines.flow.FlowCollector

/**
 * WebView 刷新 FlowCollector
 */
class ReloadCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.refreshPage()
    }
}
