/*
 * Fills request parameter maps and headers for HTTP calls. getHttpParams and getHttpAnyParams
 * write identity, version, timestamp and a signature from getSign into the caller's map and return
 * that same map. getSign builds its own map of the signed fields and signs it with the single
 * shared SignUtils, whose key changes on every call.
 */
package com.norvovia.utils

import com.efs.sdk.base.core.util.PackageUtil
import com.vellevik.live.publisher.SignUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import appcontext.AppContextHolder

object HttpParamsUtils {
    fun getDeviceType() = "1"

    /**
     * The only instance; each getSign call resets its key, and getMSignUtils returns this same
     * object.
     */
    private val mSignUtils = SignUtils()

    /**
     * Mutates the passed map, overwriting any existing appid.
     */
    fun getGeneralParams(params: HashMap<String, String>): HashMap<String, String> {
        params["appid"] = AppContextHolder.getContext().packageName
        return params
    }

    fun getHttpAnyParams(params: HashMap<String, Any>): HashMap<String, Any> {
        // Read once so the sent timestamp equals the signed one; two reads could differ by
        // milliseconds.
        val timestamp = getTimeStamp()
        params["uid"] = UserSession.getUnionId()
        params["deviceType"] = getDeviceType()
        params["versionCode"] = PackageUtil.getAppVersionCode(AppContextHolder.getContext())
        params["timestamp"] = timestamp
        // The signature covers uid, deviceType, versionCode, timestamp and platform only, not
        // appid or the caller's own entries.
        params["sign"] = getSign(timestamp)
        params["platform"] = "android_example"
        params["appid"] = AppContextHolder.getContext().packageName
        return params
    }

    fun getHttpHeader(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["Authorization"] = "Bearer ${UserSession.getToken()}"
        params["wxappid"] = "WECHAT_APP_ID_PLACEHOLDER"
        params["packagename"] = AppContextHolder.getContext().packageName
        params["appname"] = "demoshop"
        params["uniqueType"] = "Android"
        params["appchannel"] = AppInitUtils.UMChannelName
        // Optional extra header whose name comes from the session
        val key2 = UserSession.getKey2()
        // A blank session value adds no header at all.
        if (key2.isNotBlank()) {
            params["$key2"] = UserSession.getEncryId()
        }
        return params
    }

    fun getMSignUtils(): SignUtils {
        return mSignUtils
    }

    fun getHttpParams(params: HashMap<String, String>): HashMap<String, String> {
        val timestamp = getTimeStamp()
        params["uid"] = UserSession.getUnionId()
        params["deviceType"] = getDeviceType()
        params["versionCode"] = PackageUtil.getAppVersionCode(AppContextHolder.getContext())
        params["timestamp"] = timestamp
        params["sign"] = getSign(timestamp)
        params["platform"] = "android_example"
        params["appid"] = AppContextHolder.getContext().packageName
        return params
    }

    fun getSign(timestamp: String): String {
        val params = HashMap<String, String>()
        params["uid"] = UserSession.getUnionId()
        params["deviceType"] = getDeviceType()
        params["versionCode"] = PackageUtil.getAppVersionCode(AppContextHolder.getContext())
        params["timestamp"] = timestamp
        params["platform"] = "android_example"
        // The signing key is the app version code followed by the timestamp
        val key = "${PackageUtil.getAppVersionCode(AppContextHolder.getContext())}$timestamp"
        // setKey and sign must run as one step, or another thread's key could sign these params.
        // Example: version 120 with timestamp 1700000000000 gives key "1201700000000000".
        synchronized(mSignUtils) {
            mSignUtils.setKey("$key")
            // Throws NullPointerException if sign returns null.
            return mSignUtils.sign(params)!!
        }
    }

    fun getTimeStamp(): String {
        // Milliseconds since the epoch as a decimal string.
        return "${System.currentTimeMillis()}"
    }

}
