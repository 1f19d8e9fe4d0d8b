/*
 * Forwards Tinker log broadcasts to logging and upload. It drops intents with another action, a
 * non-positive event type, or a missing or blank message.
 */
package app.logging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.liveroom.notify.Logger2
import com.norvovia.uploadtool.LogUploadInfoUtils

/**
 * 接收 Tinker 日志广播，并转发给 LogUploadInfoUtils.uploadInfo()。
 */
class TinkerLogReceiver : BroadcastReceiver() {

    companion object {
        private const val LOG_TAG = "TinkerLogTinker===>"

        const val ACTION_TINKER_LOG = "com.tinker.broadcast_receiver.TINKER_LOG"
        const val EXTRA_EVENT_TYPE = "eventType"
        const val EXTRA_LOG_MSG = "logMsg"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (intent == null || action != ACTION_TINKER_LOG) return

        // A missing extra reads as 0, so the check below drops it along with negative types.
        val eventType = intent.getIntExtra(EXTRA_EVENT_TYPE, 0)
        if (eventType <= 0) return

        val logMsg = intent.getStringExtra(EXTRA_LOG_MSG)?.trim() ?: return
        if (logMsg.isEmpty()) return

        Logger2.f(LOG_TAG, "eventType = $eventType,msg = $logMsg")
        LogUploadInfoUtils.uploadInfo(eventType, logMsg)
    }
}
