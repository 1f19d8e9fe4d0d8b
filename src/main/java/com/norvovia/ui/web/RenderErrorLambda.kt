/*
 * Builds a suspend block that, on the main dispatcher, asks whether to reload after the WebView
 * render process is gone. Confirming refreshes the page, and cancelling shows a toast and passes
 * an error title to onUrlChanged.
 */
package com.norvovia.ui.web

import app.dialog.DialogUtils
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 渲染进程异常处理 lambda
 */
internal fun handleRenderProcessGone(fragment: BaseWebViewFragment<*, *>): suspend CoroutineScope.() -> Unit = {
    withContext(Dispatchers.Main) {
        try {
            fragment.webViewModel.originalUrl
            DialogUtils.showConfirmDialog(
                fragment.requireActivity(),
                "页面加载异常",
                "页面渲染进程出现问题，是否重新加载页面？",
                "重新加载",
                "取消",
                onConfirm = {
                    fragment.refreshPage()
                },
                onCancel = {
                    ToastUtils.showMessageIfNotNull("页面加载异常，请手动刷新")
                    fragment.onUrlChanged("页面加载异常")
                }
            )
        } catch (e: Exception) {
            // Failures while building or showing the dialog, such as requireActivity throwing on a
            // detached fragment, are only logged.
            Logger2.i(fragment.javaClass.simpleName, "onRenderProcessGone 处理异常: ${e.message}")
        }
    }
}
