/*
 * Shows a DialogFragment but swallows IllegalStateException, such as one thrown after the host's
 * state is saved.
 */
package com.norvovia.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.liveroom.notify.Logger2

/**
 * DialogFragment 扩展函数
 */
fun DialogFragment.showSafe(fragmentManager: FragmentManager, tag: String) {
    try {
        this.show(fragmentManager, tag)
    } catch (e: IllegalStateException) {
        // The failure is only logged: the dialog stays hidden and the caller is not told.
        Logger2.i("DialogFragment", "显示Dialog失败: ${e.message}")
    }
}
