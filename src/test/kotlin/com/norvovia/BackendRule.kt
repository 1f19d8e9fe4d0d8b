package com.norvovia

import com.vellevik.lib_base.network.NetWorkHttpManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendStub

/** Runs the backend stand-in on a free port around each test and points the app's HTTP client at it. */
class BackendRule : ExternalResource() {
    lateinit var stub: BackendStub
        private set

    override fun before() {
        stub = BackendStub.start(0)
        System.setProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY, stub.url())
    }

    override fun after() {
        stub.stop()
        System.clearProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY)
    }
}

/** Runs the main looper until [done] holds (the requests run on IO threads), five seconds at most. */
fun idleUntil(done: () -> Boolean) {
    repeat(100) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(50)
    }
}

/** Installs the WeChat app as the WeChat SDK recognises it: its package, signed with the certificate the SDK checks. */
fun installWeChat() {
    val cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        signatures = arrayOf(Signature(cert))
        applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
    })
}
