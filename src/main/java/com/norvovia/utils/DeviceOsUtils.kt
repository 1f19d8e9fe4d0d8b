package com.norvovia.utils

import android.os.Build

/**
 * What kind of Huawei system the app runs on.
 */
object DeviceOsUtils {

    /**
     * True on a Huawei (or Honor) device whose system reports the HarmonyOS brand while still
     * running Android apps, i.e. HarmonyOS with the Android layer rather than pure HarmonyOS.
     */
    @JvmStatic
    fun isHuaweiNonPureHarmonyOs(): Boolean {
        val maker = Build.MANUFACTURER.lowercase()
        if (maker != "huawei" && maker != "honor") return false
        return try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildEx.getMethod("getOsBrand").invoke(buildEx)
            "harmony".equals(osBrand?.toString(), ignoreCase = true)
        } catch (e: Throwable) {
            false
        }
    }
}
