/*
 * Defines the log record sent for app events, with the event type codes callers pass in. Records
 * are built only through a factory that fills the user, topic and device fields. The device
 * description is built once per process from build, package and session values and reused in every
 * record. Any session values it reads therefore stay as they were at first use. Each record's own
 * timestamp is taken when it is created.
 */
package com.norvovia.uploadtool

import android.os.Build
import androidx.compose.runtime.internal.StabilityInferred
import appcontext.AppContextHolder
import com.efs.sdk.base.core.util.PackageUtil
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.TimeUtils
import app.liveroom.notify.VzanSPUtils as UserSession

/**
 * Log record describing an event, the user and the device it came from.
 */
@StabilityInferred(parameters = 0)
class VZanSDKLogBean private constructor(
    val eventType: Int? = null,
    val liveStatus: String? = null,
    val nickname: String? = null,
    val zbId: Long? = null,
    val ip: String? = null,
    val os: Int? = 1,
    val device: String? = null,
    val addTime: String? = null,
    val info: VZanSDKLogInfoVideoBean? = null
) {
    companion object {
        /**
         * Packs userId, userName and tpId into the nickname field as a query-like string, e.g.
         * userId=42&userName=abc&tpId=0. os is fixed at 1 and ip is stored as given.
         */
        fun createDataBean(
            eventType: Int,
            liveStatus: String,
            info: VZanSDKLogInfoVideoBean,
            userName: String,
            userId: String,
            ip: String,
            tpId: String,
            zbId: Long
        ): VZanSDKLogBean {
            // addTime is read at each creation, unlike the SystemTime entry inside device, which
            // is cached.
            return VZanSDKLogBean(
                eventType = eventType,
                liveStatus = liveStatus,
                info = info,
                nickname = "userId=$userId&userName=$userName&tpId=$tpId",
                ip = ip,
                os = 1,
                zbId = zbId,
                device = deviceNameV2,
                addTime = TimeUtils.getNowTime()
            )
        }

        /**
         * Codes stored in eventType. Each call site picks one, and LogUploadInfoUtils passes its
         * eventType through unchanged.
         */
        const val EVENT_TYPE_SOCKET = 2002
        const val EVENT_TYPE_VIDEO = 2001
        const val EVENT_TYPE_LIVE_PUSH = 6001
        const val EVENT_TYPE_COMMAND_REC = 7007
        const val EVENT_TYPE_LOGIN_LOG = 7008
        const val EVENT_TYPE_WEB_QRSCAN = 7009
        const val EVENT_TYPE_WEB_VIEW_COOKIE_INFO = 7001
        const val EVENT_TYPE_WEB_VIEW_COOKIE_UPDATE = 7002
        const val EVENT_TYPE_WEB_VIEW_EVENT = 7003
        const val EVENT_TYPE_TBS_WEB_VIEW_EVENT = 7004
        const val EVENT_TYPE_WEB_NO_SUPPORT_TBS_EVENT = 7005
        const val EVENT_TYPE_OPEN_APP_HOME_URI = 7006
        const val EVENT_TYPE_APP_PLAYER_INIT = 7103
        const val EVENT_TYPE_APP_PLAYER_EVENT_ERROR = 7104
        const val EVENT_TYPE_APP_PLAYER_EVENT_CUSTOM = 7105
        const val EVENT_TYPE_APP_PLAYER_EVENT_CONSOLE = 7106
        const val EVENT_TYPE_APP_PLAYER_EVENT_CONSOLE_ERROR = 7107
        const val EVENT_TYPE_APP_PLAYER_EVENT_CONSOLE_CALLBACK = 7108
        const val EVENT_TYPE_APP_PLAYER_EVENT_LIST_LOG = 7109

        const val EVENT_TYPE_WEB_VIEW_CLICK = 7100

        const val EVENT_TYPE_APP_TOPIC_INFO = 7102

        const val EVENT_TYPE_TINKER_DOWNLOAD = 7200
        const val EVENT_TYPE_TINKER_INSTALL = 7201
        const val EVENT_TYPE_TINKER_LOAD = 7202
        const val EVENT_TYPE_TINKER_ERROR = 7204
        const val EVENT_TYPE_UPLOAD_LOG_FILE = 7301
        const val EVENT_TYPE_JPUSH_TAG = 7101
        const val EVENT_TYPE_HOSTNAME_ERROR = 7011

        const val EVENT_TYPE_DRM_ERROR = 7012

        /**
         * Computed on first access and cached, so later changes to the session's id, nickname or
         * phone, or to the clock, never reach device.
         */
        private val deviceNameV2: String by lazy {
            // Each entry is written as &Key=value followed by a newline, e.g.
            // "&Brand=Xyz\n&SubBrand=...", so the text starts with & and ends with a newline.
            val device = StringBuilder()
                .append("&Brand=").append(getBrand()).append("\n")
                .append("&SubBrand=").append(getSubBrand()).append("\n")
                .append("&Model=").append(getModel()).append("\n")
                .append("&System=").append("Android").append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.SDK_INT).append(")\n")
                .append("&AppVersion=").append(PackageUtil.getAppVersionCode(AppContextHolder.getContext())).append("\n")
                .append("&PatchVersion=").append("26.09.01.094908").append("\n")
                .append("&AppName=").append(PackageUtil.getPackageName(AppContextHolder.getContext())).append("\n")
                .append("&uid=").append(UserSession.getId()).append("\n")
                .append("&uname=").append(UserSession.getNickname()).append("\n")
                .append("&uphone=").append(UserSession.getPhone()).append("\n")
                .append("&isAuditVersion=").append(UserSession.isAuditVersion()).append("\n")
                .append("&ChannelName=").append(AppInitUtils.UMChannelName).append("\n")
                .append("&SystemTime=").append(TimeUtils.getNowTime()).append("\n")
                .append("&platform=Android").append("\n")
                .toString()
            device
        }

        /**
         * Returns the trimmed manufacturer, or "Unknown" when it is blank.
         */
        fun getBrand(): String = Build.MANUFACTURER.trim().let {
            it.ifBlank {
                return@let "Unknown"
            }
        }

        /**
         * Same blank-to-"Unknown" rule, applied to Build.MODEL.
         */
        fun getModel(): String = Build.MODEL.trim().let {
            it.ifBlank {
                return@let "Unknown"
            }
        }

        /**
         * Same rule for Build.BRAND, reported as SubBrand, while MANUFACTURER is reported as
         * Brand.
         */
        fun getSubBrand(): String = Build.BRAND.trim().let {
            it.ifBlank {
                return@let "Unknown"
            }
        }
    }


}
