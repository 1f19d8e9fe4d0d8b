/*
 * Decides on each return to the foreground whether to open SplashAdActivity over the current
 * screen. onAppBackground stamps the time, and onAppForeground reads the ad settings, compares the
 * seconds spent in the background with the configured interval, and posts the launch to the main
 * thread. backgroundTimestamp is the only state shared by the two calls. Every exit from
 * onAppForeground either resets it to zero or finds it already zero, so each stay in the
 * background can open at most one ad.
 */
package com.norvovia.utils

import android.os.Handler
import android.os.Looper
import app.liveroom.notify.ActivityStack
import app.liveroom.notify.VzanSPUtils as ConfigSPUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import com.norvovia.ui.login.AppStartActivity
import com.norvovia.ui.login.SplashAdActivity

/**
 * 开屏广告助手
 *
 * 热启动满足以下条件时展示开屏广告：
 * 1. 后台时长 >= adPlayInterval(秒)
 * 2. 当前Activity不是启动页(AppStartActivity)
 * 3. 当前Activity不是SplashAdActivity
 */
object SplashAdHelper {

    private const val TAG = "SplashAdHelper ==>"

    // 记录进入后台的时间戳
    private var backgroundTimestamp: Long = 0L

    /**
     * Posting through this handler runs the launch on the main thread, whatever thread calls
     * onAppForeground.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 应用进入后台时调用
     */
    fun onAppBackground() {
        backgroundTimestamp = System.currentTimeMillis()
        Logger2.i(TAG, "onAppBackground timestamp=$backgroundTimestamp")
    }

    /**
     * 应用回到前台时调用
     */
    fun onAppForeground() {
        if (ConfigSPUtils.isAuditVersion()) {
            backgroundTimestamp = 0L
            return
        }
        val adSetting = ConfigSPUtils.getAppBasicSetting()
        val zbId = LiveRoomNotificationUtils.loadFirstZbid() ?: ""
        // Turns the comma-separated exclusion list into trimmed, non-empty ids; for example "a,
        // b,," becomes [a, b].
        val excludeZbIds = adSetting.adExcludeZbId?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        // The interval is forced to 0, which turns the feature off below, when it is set to -1,
        // when adOpen is anything but 1, or when the first loaded zbid is in the exclusion list.
        val intervalSeconds = if (adSetting.adPlayInterval == -1 || adSetting.adOpen != 1 || excludeZbIds.contains(zbId)) {
            0
        } else {
            adSetting.adPlayInterval
        }
        Logger2.i(TAG, "onAppForeground interval=${intervalSeconds}s, backgroundTimestamp=$backgroundTimestamp")

        // 检查开关是否开启
        if (intervalSeconds <= 0) {
            Logger2.i(TAG, "后台恢复广告已禁用(SPLASH_AD_BACKGROUND_INTERVAL=0)")
            backgroundTimestamp = 0L
            return
        }

        if ("".contains(AppInitUtils.UMChannelName)) {
            Logger2.i(TAG, "后台恢复广告已禁用去掉广告的渠道(SPLASH_AD_BACKGROUND_INTERVAL=0)")
            backgroundTimestamp = 0L
            return
        }

        // backgroundTimestamp==0说明是冷启动，不触发
        if (backgroundTimestamp == 0L) {
            Logger2.i(TAG, "冷启动，跳过后台恢复广告")
            return
        }

        // Integer division truncates, so 59,999 ms counts as 59 s and does not reach an interval
        // of 60.
        val elapsedSeconds = (System.currentTimeMillis() - backgroundTimestamp) / 1000
        Logger2.i(TAG, "后台时长=${elapsedSeconds}s, 阈值=${intervalSeconds}s")

        if (elapsedSeconds < intervalSeconds) {
            Logger2.i(TAG, "后台时长未超过阈值，不展示广告")
            backgroundTimestamp = 0L
            return
        }

        // 检查是否可以展示广告（Activity未被销毁/未在finishing）
        if (!checkCanShowAd()) {
            backgroundTimestamp = 0L
            return
        }

        Logger2.i(TAG, "满足条件，启动后台开屏广告")
        // The activity is checked again inside the posted block because the top activity can
        // change, finish or be destroyed before the message runs. The timestamp is reset right
        // after posting, before the launch happens.
        mainHandler.post {
            try {
                val activity = ActivityStack.currentActivity()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    activity.startActivity(SplashAdActivity.createIntent(activity))
                    // Zero animation ids make the ad appear without a transition.
                    activity.overridePendingTransition(0, 0)
                } else {
                    Logger2.i(TAG, "当前Activity无效，跳过广告展示")
                }
            } catch (e: Exception) {
                Logger2.i(TAG, "启动SplashAdActivity异常: $e")
            }
        }

        // 重置时间戳，避免重复展示
        backgroundTimestamp = 0L
    }

    /**
     * 检查当前Activity是否可以展示广告媒体
     * 条件：当前Activity存在且未在finishing，且不是启动页或已在广告页
     */
    private fun checkCanShowAd(): Boolean {
        // Any exception while inspecting the activity counts as "cannot show".
        return try {
            val currentActivity = ActivityStack.currentActivity() ?: return false
            if (currentActivity.isFinishing || currentActivity.isDestroyed) {
                Logger2.i(TAG, "当前Activity正在finishing或已destroyed")
                return false
            }
            // 当前在启动页，跳过
            if (currentActivity is AppStartActivity) {
                Logger2.i(TAG, "当前在启动页，跳过后台恢复广告")
                return false
            }
            // 已在展示广告，避免嵌套
            if (currentActivity is SplashAdActivity) {
                Logger2.i(TAG, "当前已在展示广告，避免嵌套")
                return false
            }
            true
        } catch (e: Exception) {
            Logger2.i(TAG, "checkCanShowAd异常: $e")
            false
        }
    }
}
