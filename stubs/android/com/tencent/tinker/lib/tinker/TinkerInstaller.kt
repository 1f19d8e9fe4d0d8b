package com.tencent.tinker.lib.tinker

import android.content.Context

/**
 * Stand-in for Tinker's patch installer (the hot-fix SDK is not served by any registry). No patch
 * engine runs in this build, so a received patch is left as it is and nothing is applied.
 */
object TinkerInstaller {
    @JvmStatic
    fun onReceiveUpgradePatch(context: Context, patchLocation: String) {}
}
