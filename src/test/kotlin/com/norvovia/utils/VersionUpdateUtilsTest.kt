package com.norvovia.utils

import android.os.Looper
import com.vellevik.lib_base.network.NetWorkHttpManager
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/** The update check against the stand-in's latest version of the package (1.0.0). */
@RunWith(RobolectricTestRunner::class)
class VersionUpdateUtilsTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = BackendStub.start(0)
        System.setProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY, stub.url())
    }

    @After
    fun tearDown() {
        stub.stop()
        System.clearProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY)
    }

    /** Installs [version], runs a check the user started and returns the toast it shows. */
    private fun checkWith(version: String): String? {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = version
        ShadowToast.reset()
        VersionUpdateUtils.checkHasNewVersion(MainScope(), showTip = true)
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() == null) Thread.sleep(50)
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun announcesOnlyANewerServerVersion() {
        assertEquals("发现新版本", checkWith("0.9.12"))
        assertEquals("当前已是最新版本", checkWith("1.0.0"))
    }
}
