/*
 * Recognises a topic command through getCommandRecognize and shows the result. The request carries
 * the topic url and the user's encrypted id; in audit builds, a fixed demo command replaces the
 * url. On success, an empty url shows a dialog built from liveUrl. Otherwise, a setting chooses
 * between that dialog and an H5 activity. Dialogs are launched on the main dispatcher.
 */
package com.norvovia.utils

import androidx.fragment.app.FragmentManager

import app.content.request.ApiClientHolder
import app.melrarix.GsonUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession

import com.norvovia.dialog.H5TopicInDialog
import app.liveroom.notify.ActivityStack
import com.norvovia.uploadtool.LogUploadInfoUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun showH5TopicDialog(
    topicUrl: String,
    url: String,
    supportFragmentManager: FragmentManager
) {
    LogUtils.debug("=======打开话题弹窗==topicUrl=$topicUrl")
    val map = HashMap<String, String>()
    map["url"] = topicUrl
    map["cookieVal"] = UserSession.getEncryId()
    //演示模式下使用固定的口令文案
    if (UserSession.isAuditVersion() && url.contains("5857")) {
        map["url"] = "585711400 &ocdNQO%MDenY&t2X9a9 【示例优选：国民购物首选，品质杠杠的】开播了！复制文案到【示例优选】app打开观看"
        map["isDemo"] = "1"
    }
    val info = ApiClientHolder.getCommandRecognize(map)
    // Errors from serialising or uploading the result are ignored, so this log step cannot stop
    // the dialog from opening.
    try {
        LogUploadInfoUtils.uploadInfo(7007, "0", 0, "&event=getCommandRecognize&json=${with(GsonUtils) { info.toJson2() }}&url=${url}")
    } catch (e: Exception) {
    }
    if(info.isSuccess) {
        // A successful response without a data object ends here and shows nothing.
        val topicInfo = info.dataObj ?: return
        // When url is null or empty, the dialog uses liveUrl instead, or an empty string if that
        // is also null.
        if (topicInfo?.url.isNullOrEmpty()) {
            if (topicInfo?.liveUrl != null) {
                LogUtils.info(IntentUtils.TAG, "&event=getCommandRecognize&url=${topicInfo.liveUrl}&Recognize=${url}")
            }
            LogUploadInfoUtils.uploadInfo(7007, "0", 0, "&event=getCommandRecognize&url=${topicInfo?.liveUrl}&Recognize=${url}")
            CoroutineScope(Dispatchers.Main).launch {
                H5TopicInDialog.newInstance(topicInfo, topicInfo.liveUrl ?: "")
                    .show(supportFragmentManager, "H5TopicInDialog")
            }
        } else {
            LogUtils.info(IntentUtils.TAG, "&event=getCommandRecognize&url=${topicInfo?.url}&Recognize=${url}")
            // When the topic dialog is turned off, the recognised topic opens as an H5 page instead
            // of a dialog.
            if (UserSession.isTopicDialogEnabled()) {
                CoroutineScope(Dispatchers.Main).launch {
                    H5TopicInDialog.newInstance(topicInfo, topicInfo.url ?: "")
                        .show(supportFragmentManager, "H5TopicInDialog")
                }
            } else {
                IntentUtils.startH5TopicLiveActivity(ActivityStack.currentActivity(), topicInfo.url)
            }
        }
    }else {
        // Failures are otherwise silent; the message, or a placeholder when it is null, appears
        // only when the debug-web flag is on.
        if(UserSession.isDebugWebWithinDay()) {
            ToastUtils.showShortBottom(info.msg ?: "msg:null")
        }
    }
}
