/*
 * Fetches the app's basic settings, optionally checks for a new version, then opens
 * GuidanceActivity and returns the settings call's result.
 */
package com.norvovia.utils

import android.content.Context
import android.content.Intent

import app.liveroom.notify.VzanSPUtils as UserSession

import com.norvovia.ui.login.GuidanceActivity

suspend fun startGuidanceActivity(context: Context): Boolean {
    val result = LoginUtils.getAppBasicSettingApi()
    if (UserSession.isAutoCheckUpdate()) {
        //检查版本更新
        try {
            // Any error from the update check is swallowed, so the guidance screen still opens.
            VersionUpdateUtils.checkHasNewVersion()
        } catch (e: Throwable) {
            //do nothing
        }
    }
    val intent = Intent(context, GuidanceActivity::class.java)
    context.startActivity(intent)
    return result
}
