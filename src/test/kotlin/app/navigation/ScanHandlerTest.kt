package app.navigation

import app.liveroom.notify.VzanSPUtils
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.network.NetWorkHttpManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStub

/** Scanning an agent's code of the room in use binds the user to that agent. */
@RunWith(RobolectricTestRunner::class)
class ScanHandlerTest {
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

    @Test
    fun pathCodeBindsTheAgent() {
        VzanSPUtils.saveLoginInfo(CookieBean(id = "1", key = "zbvz_userid", encryId = "enc-0001", authorization = "token-13800000001"))
        var bound = false
        runBlocking {
            ScanHandler.processScanCode("https://wx.livehost.example/live/m/agent/scan/801", "app", "1001", null,
                object : ScanHandler.ScanCallback { override fun onConfirm() { bound = true } })
        }
        assertTrue(bound)
    }
}
