/*
 * Builds a log record from the current session's nickname and id and hands it to the synchronous
 * recorder, but only when the session reports log upload enabled.
 */
package com.norvovia.uploadtool

import androidx.compose.runtime.internal.StabilityInferred
import kotlin.jvm.JvmStatic
import app.liveroom.notify.VzanSPUtils as UserSession

@StabilityInferred(parameters = 1)
object LogUploadInfoUtils {

    @JvmStatic
    fun uploadInfo(eventType: Int, info: String?) {
        // Short form: topic id "0" and time 0.
        uploadInfo(eventType, "0", 0L, info)
    }

    @JvmStatic
    fun uploadInfo(eventType: Int, topId: String, time: Long, info: String?) {
        val nickname = UserSession.getNickname()
        val id: String = UserSession.getId()
        val data = VZanSDKLogInfoVideoBean(0, 0, "", 0, "", info, "", "", emptyList())
        // The time argument fills the record's zbId slot, and "-100" is stored as liveStatus.
        val dataBean = VZanSDKLogBean.createDataBean(eventType, "-100", data, nickname, id, "", topId, time)
        if (UserSession.isLogUploadEnabled()) VZanSDKRecordsLogUtils.doRecordsLogSync(topId, id, dataBean)
    }
}
