/*
 * Decides whether a copied topic link plays in the native player or on the H5 page. It collects
 * the topic id from the link, the stored zbid and vz_id, the app and player versions and device
 * details, and sends them to TopicRepository.checkNativePlayer. A positive answer hands off to
 * IntentUtils.getTopicInfo; a negative answer or a failed request opens H5TopicLiveActivity.
 */
package com.norvovia.utils

import android.app.Activity
import android.os.Build
import app.net.request.TopicRepository
import com.norvovia.ui.web.H5TopicLiveActivity
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.melrarix.SpUtils
import app.melrarix.ToastUtils
import xyz.doikki.norvovia.export
import java.util.Locale

internal suspend fun runUserNativePlayerCheck(strCopy: String, currentActivity: Activity) {
    val pageTopic = WebViewConfig.getTopicIdByPageUrl(strCopy)
    // A missing zbid is sent as "0".
    val zbid = LiveRoomNotificationUtils.loadFirstZbid() ?: "0"
    val vzId = SpUtils.getString("vz_id", "")
    // Keeps only the part before the first dash, so "3.2.1-beta" becomes "3.2.1"; a name without a
    // dash is used whole.
    val version = VersionUpdateUtils.getCurrentVersionName().split("-").let {
        if (it.size > 1) it[0] else VersionUpdateUtils.getCurrentVersionName()
    }
    val playerVersion = export.GetVersion()
    val phoneManufacturer = Build.BRAND.lowercase(Locale.getDefault())
    val phoneModel = Build.MODEL.lowercase(Locale.getDefault())
    val appSystem = "android-${Build.VERSION.RELEASE}"

    val responseData = TopicRepository.checkNativePlayer(
        zbid,
        vzId,
        pageTopic,
        version,
        playerVersion,
        phoneManufacturer,
        phoneModel,
        appSystem
    )
    if (responseData.isSuccess) {
        // A null flag counts as false.
        val isUseNativePlayer = responseData.dataObj as Boolean? ?: false
        Logger2.i(IntentUtils.TAG, "isUseNativePlayer==" + isUseNativePlayer)
        // A link carrying appPlayer=1 takes the native path even when the server answers false.
        val isAppPlayer = strCopy.contains("appPlayer=1")
        if (isUseNativePlayer || isAppPlayer) {
            IntentUtils.getTopicInfo(currentActivity, pageTopic, strCopy)
        } else {
            if ("exampleProd".contains("Prod") == false) {
                ToastUtils.showMessageIfNotNull("原生播放灰度：关")
            }
            H5TopicLiveActivity.start(currentActivity, strCopy)
        }
    } else {
        if ("exampleProd".contains("Prod") == false) {
            ToastUtils.showMessageIfNotNull("灰度获取失败")
        }
        H5TopicLiveActivity.start(currentActivity, strCopy)
    }
}
