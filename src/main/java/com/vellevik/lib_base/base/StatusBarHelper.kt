package com.vellevik.lib_base.base

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Status-bar styling of a screen: light bar (dark icons and text) or dark bar (light icons), and
 * whether the page keeps clear of the status bar or draws behind it.
 */
object StatusBarHelper {

    /** Dark icons and text on the status bar when [isLightStatusBar] is true, light ones otherwise. */
    fun setLightStatusBar(activity: Activity, isLightStatusBar: Boolean) {
        val window = activity.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightStatusBar
    }

    /**
     * Sets the status-bar icon colour as above; with [needAdaptTopSafe] the activity's content is
     * padded by the status-bar height so it stays below the bar, without it the content starts at
     * the top of the screen, behind the bar.
     */
    fun setLightStatusBar(activity: Activity, isLightStatusBar: Boolean, needAdaptTopSafe: Boolean) {
        setLightStatusBar(activity, isLightStatusBar)
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        val top = if (needAdaptTopSafe) getStatusBarHeight(activity) else 0
        content.setPadding(content.paddingLeft, top, content.paddingRight, content.paddingBottom)
    }

    /** The status bar's height from the window's insets, or the system's dimension before they are known. */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getStatusBarHeight(activity: Activity): Int {
        val insets = activity.window?.decorView?.let { ViewCompat.getRootWindowInsets(it) }
        if (insets != null) {
            return insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        }
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
    }
}
