package com.norvovia.utils

import com.norvovia.BackendRule
import com.norvovia.idleUntil
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The update check against the stand-in's latest version of the package (1.0.0). */
@RunWith(RobolectricTestRunner::class)
class VersionUpdateUtilsTest {
    @get:Rule
    val backend = BackendRule()

    /** Installs [version], runs a check the user started and returns the toast it shows. */
    private fun checkWith(version: String): String? {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = version
        ShadowToast.reset()
        VersionUpdateUtils.checkHasNewVersion(MainScope(), showTip = true)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun announcesOnlyANewerServerVersion() {
        assertEquals("发现新版本", checkWith("0.9.12"))
        assertEquals("当前已是最新版本", checkWith("1.0.0"))
    }
}
