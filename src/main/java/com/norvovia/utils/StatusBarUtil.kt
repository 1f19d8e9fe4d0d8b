package com.norvovia.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect

/** Sizes of the system bars, for pages that lay themselves out under them. */
object StatusBarUtil {

    /** The status bar height in pixels: from the window when it is laid out, else the system dimension. */
    fun getStatusBarHeight(activity: Activity): Int {
        val frame = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(frame)
        if (frame.top > 0) return frame.top
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
    }

    fun pxToDp(context: Context, px: Int): Int =
        (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
