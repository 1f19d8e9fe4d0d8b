/*
 * Runs a scan of an agent code against the backend stub with a saved login, and checks that the
 * handler reaches the callback's onConfirm.
 */
package app.navigation

import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.vellevik.lib_base.bean.CookieBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scanning an agent's code of the room in use binds the user to that agent. */
@RunWith(RobolectricTestRunner::class)
class ScanHandlerTest {
    /**
     * Starts the stub on a free port before each test and points the HTTP client at it, then stops
     * it afterwards.
     */
    @get:Rule
    val backend = BackendRule()

    @Test
    fun pathCodeBindsTheAgent() {
        // The login is saved before the scan, so the requests the scan makes run as a signed-in
        // user.
        VzanSPUtils.saveLoginInfo(CookieBean(id = "1", key = "zbvz_userid", encryId = "enc-0001", authorization = "token-13800000001"))
        var bound = false
        runBlocking {
            // runBlocking waits for the suspend call to return, so bound is checked only after the
            // scan has been handled.
            ScanHandler.processScanCode("https://wx.livehost.example/live/m/agent/scan/801", "app", "1001", null,
                object : ScanHandler.ScanCallback { override fun onConfirm() { bound = true } })
        }
        assertTrue(bound)
    }
}
