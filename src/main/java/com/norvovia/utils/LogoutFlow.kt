/*
 * Logs the user out by turning off the bottom-navigation setting, removing the JPush alias and
 * tags, and clearing caches and session data. It then wipes local user data and resets the session
 * while keeping the protocol acceptance. Finally it starts the guidance screen and closes the
 * existing activities.
 */
package com.norvovia.utils

import android.app.Activity
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import app.liveroom.notify.ActivityStack as ActivityManager
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.LocalDataCleaner
import app.liveroom.notify.VzanSPUtils as UserSession
import storage.CacheCleaner
import storage.SessionDataCleaner

suspend fun logoutFlow(mContext: Activity) {
    LiveRoomNotificationUtils.saveBottomNaviSetting(BottomNaviGaSettingBean(false))
    JPushInterface.deleteAlias(mContext, 1)
    JPushInterface.cleanTags(AppContextHolder.getContext(), 1)
    CacheCleaner.clearCache()
    SessionDataCleaner.clear()

    // 清除用户数据前记下隐私协议的同意，清除后恢复
    val protocolAccepted = UserSession.isShowProtocol()
    // 数据清理
    LiveRoomNotificationUtils.clearSelection()
    LocalDataCleaner.clear(mContext)
    UserSession.resetSession(mContext)
    if (protocolAccepted) UserSession.acceptProtocol()
    // Runs after acceptProtocol so that the restored acceptance is part of what gets saved.
    UserSession.persist()

    // 跳转与清栈
    // The guidance screen started here opens after this returns, so only the old screens close.
    IntentUtils.startGuidanceActivity(mContext)
    ActivityManager.exitApp()
}
