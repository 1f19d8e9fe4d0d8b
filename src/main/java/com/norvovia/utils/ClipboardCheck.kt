/*
 * Reads the clipboard after a short delay and, if it holds new text, offers it in the H5 topic
 * dialog on the current activity. The clipboard service is fetched on the main thread, and the
 * first clip item is trimmed. The text is then stored through AppSpUtils, so the same copy is not
 * offered twice. Activity lookup and dialog display sit in one try block, so their failures are
 * only logged.
 */
package com.norvovia.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import appcontext.AppContextHolder
import app.liveroom.notify.ActivityStack
import app.liveroom.notify.VzanSPUtils as AppSpUtils
import app.liveroom.notify.Logger2
import kotlinx.coroutines.withContext
import coroutine.DelayUtils

internal suspend fun runClipboardCheck() {
    Logger2.log("=========判断剪切板===strCopy==1122121=")
    DelayUtils.delay(500L)

    val clipboardManager = withContext(kotlinx.coroutines.Dispatchers.Main) {
        AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }
    // Reading the clip may throw; the exception is logged and the clip is treated as absent.
    val clipData: ClipData? = try {
        clipboardManager.getPrimaryClip()
    } catch (e: Exception) {
        Logger2.log("======判断剪切板获取异常===$e")
        null
    }
    Logger2.log("=IntentUtils.getClipboardData()=========判断剪切板====${clipData?.itemCount}")

    // Trimming drops spaces and control characters (every char up to ' '); no clip or no text
    // gives "".
    val strCopy = clipData?.getItemAt(0)?.text?.toString()?.trim { it <= ' ' } ?: ""
    // Text that reads exactly "null" is rejected like empty text.
    if (strCopy.isEmpty() || strCopy == "null") return
    if (strCopy == AppSpUtils.getH5TopicLive()) return
    // Stored before any activity is checked, so this copy counts as handled even if no dialog
    // appears.
    AppSpUtils.setH5TopicLive(strCopy)

    try {
        var currentActivity = ActivityStack.currentActivity() ?: return

        // Give a finishing activity time to be replaced before showing the dialog
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            DelayUtils.delay(1500L)
            currentActivity = ActivityStack.currentActivity() ?: return
            if (currentActivity.isFinishing || currentActivity.isDestroyed) return
        }

        Logger2.log("=IntentUtils.getClipboardData()=========判断剪切板==currentActivity222==" + (currentActivity is FragmentActivity))
        // Only a FragmentActivity has the fragment manager the dialog needs; other activities show
        // nothing.
        if (currentActivity is FragmentActivity) {
            Logger2.log("=========判断剪切板===strCopy===$strCopy")
            IntentUtils.showH5TopicInDialog(currentActivity.supportFragmentManager, strCopy)
        }

    } catch (e: Exception) {
        Logger2.log("======判断剪切板===$e")
    }
}
