/*
 * Posts a high-priority notification saying that the plan named in the "plan_name" extra is due,
 * with a generic name when the extra is missing.
 */
package com.fenvedex.njsqp.shoppingplan

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * 购物计划提醒的广播接收器.
 * 接收到广播后创建一条通知提醒用户.
 */
class ShoppingPlanReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val planName = intent.getStringExtra("plan_name") ?: "购物计划"
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "shopping_plan_channel"
        // Channels exist only from API 26; creating the same id on every broadcast does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "购物计划提醒", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("购物提醒")
            .setContentText("您的购物计划【$planName】已经到期，请及时处理。")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
        // The current time truncated to Int gives each broadcast its own id, so a new reminder
        // does not replace an earlier one that is still showing.
        notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
    }
}
