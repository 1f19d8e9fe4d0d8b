package com.norvovia.utils

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.liveroom.notify.VzanSPUtils
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface

/**
 * The app's push notification channels (live messages and orders) and the push tags that follow
 * the user's message setting.
 */
object JPushNotificationUtils {
    private const val MESSAGE_CHANNEL_ID = "live_message"
    private const val ORDER_CHANNEL_ID = "order_message"

    /** Sequence number of the tag requests (the push SDK reports results by it). */
    private const val TAG_SEQUENCE = 1

    /** The channel of live and message notifications. */
    fun getJPushChannelId(): String = MESSAGE_CHANNEL_ID

    /** True when the app may notify and the message channel is not switched off. */
    fun isChannelEnabled(): Boolean = isChannelOn(AppContextHolder.getContext(), MESSAGE_CHANNEL_ID)

    /** True when the app may notify and the order channel is not switched off. */
    fun isOrderJPushChannelEnable(context: Context): Boolean = isChannelOn(context, ORDER_CHANNEL_ID)

    /** Opens the system settings of [channelId] (of the whole app before Android 8). */
    fun openNewMsgSystemNotification(activity: Activity, channelId: String) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(android.net.Uri.fromParts("package", activity.packageName, null))
        }
        activity.startActivity(intent)
    }

    /**
     * Sets the push tags from the saved message setting: one tag per live room subscribed, none
     * while live alerts are off.
     */
    fun setTags() {
        val setting = VzanSPUtils.getMsgSetting()
        val tags = if (setting?.liveStreamAlertEnable == "1") {
            setting.liveSubscribe.orEmpty()
                .filter { it.subscribeFlag == "1" && !it.zbId.isNullOrEmpty() }
                .mapNotNull { it.zbId }
                .toSet()
        } else {
            emptySet()
        }
        JPushInterface.setTags(AppContextHolder.getContext(), TAG_SEQUENCE, tags)
    }

    private fun isChannelOn(context: Context, channelId: String): Boolean {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val manager = context.getSystemService(NotificationManager::class.java) ?: return true
        val channel: NotificationChannel = manager.getNotificationChannel(channelId) ?: return true
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
