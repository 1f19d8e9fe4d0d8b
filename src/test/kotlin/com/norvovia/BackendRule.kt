package com.norvovia

import com.vellevik.lib_base.network.NetWorkHttpManager
import org.junit.rules.ExternalResource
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
