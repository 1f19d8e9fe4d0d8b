package com.norvovia.utils

import app.content.request.updateCheckCoroutine
import app.melrarix.ToastUtils
import appcontext.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The installed version and the update check.
 */
object VersionUpdateUtils {

    /** The installed app's version name; "" when the package cannot be read. */
    fun getCurrentVersionName(): String {
        val context = AppContextHolder.getContext()
        return runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
    }

    /**
     * Asks the server for an update of this package in [scope]. A found update is always
     * announced; with [showTip] the user is also told when there is none or the check failed (a
     * check the user started), otherwise those stay silent (a check at start-up).
     */
    fun checkHasNewVersion(scope: CoroutineScope = MainScope(), showTip: Boolean = false) {
        scope.launch {
            val response = updateCheckCoroutine()
            when {
                !response.isSuccess -> if (showTip) ToastUtils.showMessageIfNotNull(response.msg ?: "检查更新失败")
                response.data != null -> ToastUtils.showMessageIfNotNull("发现新版本")
                showTip -> ToastUtils.showMessageIfNotNull("当前已是最新版本")
            }
        }
    }
}
