/*
 * Sends the formatted topicUrl and the first stored zbid to the app-match-link endpoint and logs
 * the raw response. On success it dispatches the returned bean by linkType to the matching
 * handleLinkType function. Types 0, 3, 4 and 6 act only when ruleType is "1". For those types, a
 * logged-out user gets an empty saved token and the function returns without calling a handler.
 * Type 2 needs a logged-in user, while types 1 and 5 run regardless. Each handler runs in a new
 * Main-dispatcher coroutine, so this function returns without waiting for it.
 */
package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import app.content.request.ApiClientHolder
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.uploadtool.LogUploadInfoUtils
import app.melrarix.GsonUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun requestAppMatchLink(topicUrl: String, url: String, supportFragmentManager: FragmentManager) {
    val paramMap = HashMap<String, String>()
    val zbId = LiveRoomNotificationUtils.loadFirstZbid()
    // When no zbid is stored, the key is left out entirely rather than sent empty.
    if (zbId != null) { paramMap["zbid"] = zbId }
    paramMap["link"] = ShareTokenLinkUtils.format(topicUrl)
    paramMap["region"] = "0"
    // 演示链接使用固定口令
    if (UserSession.isLoggedIn() && url.contains("5857")) {
        paramMap["link"] = "585711400 &ocdNQO%MDenY&t2X9a9 【示例商城：国民购物首选，品质杠杠的】开播了！复制文案到【示例商城】app打开观看"
        paramMap["isDemo"] = "1"
    }

    val response = ApiClientHolder.appMatchLink(paramMap)
    // Any exception from serializing or uploading the log is swallowed so that it does not stop
    // the dispatch below.
    try {
        LogUploadInfoUtils.uploadInfo(7007, "0", 0, "&event=onAppMatchLink&json=${with(GsonUtils) { response.toJson2() }}&url=$url")
    } catch (_: Exception) {}
    if (response.isSuccess) {
        val bean: AppMatchLinkBean? = response.dataBean
        bean?.let { b ->
            when (b.linkType) {
                "0" -> { if (b.linkType == "0" && b.ruleType == "1") {
                    if (!UserSession.isLoggedIn()) { UserSession.saveToken(""); return }
                    CoroutineScope(Dispatchers.Main).launch { handleLinkType0(b) }
                } }
                "1" -> { if (b.linkType == "1") {
                    CoroutineScope(Dispatchers.Main).launch { handleLinkType1(b, topicUrl, supportFragmentManager) }
                } }
                "2" -> { if (b.linkType == "2") {
                    // Recognition is logged before the login check, so it is recorded even when no
                    // handler is launched.
                    LogUtils.i(IntentUtils.TAG, "&event=getCommandRecognize&url=${b.link}&Recognize=$url")
                    if (UserSession.isLoggedIn()) {
                        CoroutineScope(Dispatchers.Main).launch { handleLinkType2(b, topicUrl, supportFragmentManager) }
                    }
                } }
                "3" -> { if (b.linkType == "3" && b.ruleType == "1") {
                    if (!UserSession.isLoggedIn()) { UserSession.saveToken(""); return }
                    CoroutineScope(Dispatchers.Main).launch { handleLinkType3(b) }
                } }
                "4" -> { if (b.linkType == "4" && b.ruleType == "1") {
                    if (!UserSession.isLoggedIn()) { UserSession.saveToken(""); return }
                    CoroutineScope(Dispatchers.Main).launch { handleLinkType4(b) }
                } }
                "5" -> { if (b.linkType == "5") {
                    CoroutineScope(Dispatchers.Main).launch { handleLinkType5(b, topicUrl, supportFragmentManager) }
                } }
                "6" -> { if (b.linkType == "6" && b.ruleType == "1") {
                    if (!UserSession.isLoggedIn()) { UserSession.saveToken(""); return }
                    CoroutineScope(Dispatchers.Main).launch { handleLinkType6(b) }
                } }
            }
        }
    } else {
        // Failure messages are shown only while isDebugWebWithinDay() is true; a null msg is shown
        // as "msg:null".
        if (UserSession.isDebugWebWithinDay()) { ToastUtils.showShortBottom(response.msg ?: "msg:null") }
    }
}
