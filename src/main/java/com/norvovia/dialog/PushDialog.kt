package com.norvovia.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.norvovia.utils.JPushNotificationUtils
import com.vellevik.lib_base.bean.LiveSubscribeBean
import com.vellevik.lib_base.bean.MsgSettingBean

/**
 * Asks the user to turn on live alerts for the current live room. On "开启" the listener gets the
 * message setting with live alerts on and the room subscribed, and whether the system already lets
 * the app notify (when it does not, the caller sends the user to the notification settings).
 */
class PushDialog : DialogFragment() {

    /** What the user chose. */
    interface Listener {
        /** [bean]: the setting to save; [bSure]: true when the app's notifications are already on. */
        fun onSubmit(bean: MsgSettingBean?, bSure: Boolean)

        fun onCancel() {}
    }

    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after a rotation or a process restart, the dialog has lost its listener, so it
        // closes rather than drop the user's choice.
        if (listener == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle("开启直播提醒")
            .setMessage("开启后，直播间开播时会通知您")
            .setPositiveButton("开启") { _, _ ->
                listener?.onSubmit(subscribedSetting(), JPushNotificationUtils.isChannelEnabled())
            }
            .setNegativeButton("暂不") { _, _ -> listener?.onCancel() }
            .create()
    }

    /** The saved setting with live alerts on and the current room subscribed. */
    private fun subscribedSetting(): MsgSettingBean {
        val zbId = LiveRoomNotificationUtils.loadFirstZbid() ?: "0"
        val current = VzanSPUtils.getMsgSetting() ?: MsgSettingBean()
        val rooms = current.liveSubscribe.orEmpty().filter { it.zbId != zbId } +
            LiveSubscribeBean(zbId = zbId, subscribeFlag = "1")
        return current.copy(liveStreamAlertEnable = "1", liveSubscribe = rooms)
    }

    companion object {
        fun newInstance(listener: Listener): PushDialog = PushDialog().apply { this.listener = listener }
    }
}
