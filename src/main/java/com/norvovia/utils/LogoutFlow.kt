package com.norvovia.utils

import android.app.Activity
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.norvovia.ui.login.GuidanceActivity
import app.liveroom.notify.ActivityStack as ActivityManager
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.LocalDataCleaner
import app.liveroom.notify.VzanSPUtils as UserSession
import storage.CacheCleaner
import storage.SessionDataCleaner

suspend fun logoutFlow(mContext: Activity) {
    LiveRoomNotificationUtils.saveBottomNaviSetting(BottomNaviGaSettingBean(false))
    // Push alias and tags are removed before any local data is cleared.
    JPushInterface.deleteAlias(mContext, 1)
    JPushInterface.cleanTags(AppContextHolder.getContext(), 1)
    CacheCleaner.clearCache()
    SessionDataCleaner.clear()

    // 清除用户数据前记下该状态，清除后恢复
    val isLoggedIn = UserSession.isLoggedIn()
    // 数据清理
    LiveRoomNotificationUtils.clearSelection()
    LocalDataCleaner.clear(mContext)
    UserSession.resetSession(mContext)
    UserSession.setLoggedIn(isLoggedIn)
    UserSession.persist()

    // 跳转与清栈
    IntentUtils.startGuidanceActivity(mContext)
    ActivityManager.clearAndStart(GuidanceActivity::class.java)
}
