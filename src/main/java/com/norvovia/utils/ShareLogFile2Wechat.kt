/*
 * Shares an existing file from the current top activity through the system chooser, as an
 * ACTION_SEND carrying a FileProvider content URI. Read access to that URI is given in three ways:
 * the grant flag together with ClipData on the send intent, the same flag on the chooser, and an
 * explicit grant to each app that resolves the send intent. Any exception along the way is only
 * logged, and a missing activity or file ends the call without a chooser.
 */
package com.norvovia.utils

import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import app.liveroom.notify.ActivityStack
import app.liveroom.notify.Logger2
import appcontext.AppContextHolder
import java.io.File

object ShareLogFile2Wechat {
    private const val TAG = "ShareLogFile2Wechat==>"

    /**
     * 通过系统分享把日志文件发送出去（如微信）
     */
    fun shareFile2Wechat(file: File, desc: String = "日志文件") {
        // runCatching is inline, so each bare return below leaves shareFile2Wechat itself;
        // getUriForFile throws when the file lies outside the provider's configured paths, and
        // that is caught and logged here.
        runCatching {
            // 获取当前Activity
            val activity = ActivityStack.currentActivity() ?: return
            if (activity.isFinishing) {
                return
            }
            if (!file.exists()) {
                return
            }
            val fileUri = FileProvider.getUriForFile(
                activity, activity.packageName + ".fileprovider", file
            )
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain" // 设置为纯文本类型
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            intent.putExtra(Intent.EXTRA_SUBJECT, file.name)
            intent.putExtra(Intent.EXTRA_TEXT, desc)
            // The grant flag applies to URIs in data and ClipData, so setting ClipData lets the
            // flag cover the EXTRA_STREAM URI.
            intent.clipData = ClipData.newUri(activity.contentResolver, file.name, fileUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Must run after the type, extras and flags are set, because the package lookup
            // resolves this exact intent.
            grantShareUriPermissions(intent, fileUri)
            val chooserIntent = Intent.createChooser(intent, "分享日志文件")
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // 启动分享Intent
            activity.startActivity(chooserIntent)
        }.onFailure {
            Logger2.i(TAG, "shareFile2Wechat failed: ${it.message}")
        }
    }

    private fun grantShareUriPermissions(intent: Intent, fileUri: Uri) {
        val pm = AppContextHolder.getContext().packageManager
        @Suppress("DEPRECATION")
        val resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // 遍历 resInfoList，给每个能处理该 Intent 的应用授予 URI 读取权限
        for (resolveInfo in resInfoList) {
            // Entries without activity info are skipped instead of ending the loop.
            val packageName = resolveInfo.activityInfo?.packageName ?: continue
            // Each grant is wrapped on its own so that one failing package does not stop the
            // grants to the rest.
            runCatching {
                AppContextHolder.getContext().grantUriPermission(
                    packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }.onFailure {
                Logger2.i(TAG, "grantShareUriPermissions failed: ${it.message}")
            }
        }
    }
}
