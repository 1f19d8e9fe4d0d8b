/*
 * Turns each window-insets value emitted by the view model into padding on the workbench root
 * view. Left, top and right clear the system bars, and the bottom depends on whether the keyboard
 * is shown.
 */
package com.norvovia.ui.fragment.manage

import androidx.core.view.WindowInsetsCompat
import app.liveroom.notify.Logger2
import com.norvovia.bean.ApplyWindowInsetsBean
import com.norvovia.utils.WebViewConfig
import kotlinx.coroutines.flow.FlowCollector

class InsetsCollector(private val fragment: ManageWorkbenchFragment) : FlowCollector<ApplyWindowInsetsBean> {
    /**
     * Each emission replaces the whole padding, so the latest insets always win.
     */
    override suspend fun emit(value: ApplyWindowInsetsBean) {
        applyWindowInsets(value)
    }

    private suspend fun applyWindowInsets(value: ApplyWindowInsetsBean) {
        Logger2.log("=====left==${"mApplyWindowInsetsFlow"}=====insets===${value.insets}")
        val systemBar = value.insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val isImeVisible = value.insets.isVisible(WindowInsetsCompat.Type.ime())
        // Example: with a 900 px keyboard, dp2px returning 180 and a 126 px navigation bar, the
        // bottom padding is 900 - 180 - 126 = 594 px. With the keyboard hidden, the bottom is the
        // navigation bars' top inset instead.
        val imeHeight = value.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navigationBarbottom = value.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val navigationBarTop = value.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
        Logger2.log("=====left==${systemBar.left}===${systemBar.right}=====${"navBar"}bottom=$navigationBarbottom${"navBarTop"}:$navigationBarTop========${fragment.webView}")
        // While the keyboard is shown, the bottom padding follows the keyboard height
        fragment.workbenchBinding.root.setPadding(
            systemBar.left,
            systemBar.top,
            systemBar.right,
            if (isImeVisible) imeHeight - WebViewConfig.dp2px(
                fragment.requireActivity(),
                60F
            ) - navigationBarbottom else navigationBarTop
        )
    }
}
