package com.norvovia.utils

import app.content.request.ApiClientHolder
import app.melrarix.ToastUtils
import appcontext.AppContextHolder
import com.vellevik.lib_base.network.requestOnIo
import com.vellevik.lib_base.network.withFailureMessage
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
     * Asks the server for the latest version of this package in [scope] and announces it when it
     * is newer than the installed one; with [showTip] the user is also told when there is none or
     * the check failed (a check the user started), otherwise those stay silent (a check at start-up).
     */
    fun checkHasNewVersion(scope: CoroutineScope = MainScope(), showTip: Boolean = false) {
        scope.launch {
            val current = getCurrentVersionName()
            val params = hashMapOf("packageName" to AppContextHolder.getContext().packageName, "versionName" to current)
            val response = requestOnIo { ApiClientHolder.service.getUpgradeVersion(params).withFailureMessage() }
            when {
                !response.isSuccess -> if (showTip) ToastUtils.showMessageIfNotNull(response.msg ?: "检查更新失败")
                isNewer(response.data?.versionName.orEmpty(), current) -> ToastUtils.showMessageIfNotNull("发现新版本")
                showTip -> ToastUtils.showMessageIfNotNull("当前已是最新版本")
            }
        }
    }

    /** True when [latest] is a later version than [installed], compared number by number ("1.10" > "1.9"). */
    private fun isNewer(latest: String, installed: String): Boolean {
        val a = latest.split('.', '-').map { it.toIntOrNull() ?: 0 }
        val b = installed.split('.', '-').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
