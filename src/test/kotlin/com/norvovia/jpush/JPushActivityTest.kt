/*
 * Simulates tapping a push notification while home is open. The extras JSON carries an n_extras
 * string with a live link to room 1002. JPushActivity must save 1002 as the selected room, start
 * H5TopicLiveActivity with that link and finish itself.
 */
package com.norvovia.jpush

import android.content.Intent
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.idleUntil
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.utils.AppInitUtils
import com.norvovia.viewmodel.HomeViewModel
import com.norvovia.viewmodel.LiveRoomState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push notification's click, as the push SDK hands it to JPushActivity, while home is open. */
@RunWith(RobolectricTestRunner::class)
class JPushActivityTest {
    /**
     * The backend stub serves the requests home makes while it loads its room.
     */
    @get:Rule
    val backend = BackendRule()

    @Test
    fun clickWithAPageLinkOpensThePage() {
        // Consent, privacy, login, the non-audit mode and saved room 1001 are all set before home
        // starts, so home opens normally with a room to load.
        VzanSPUtils.acceptProtocol()
        AppInitUtils.onPrivacyAgreed()
        VzanSPUtils.setLoggedIn(true)
        VzanSPUtils.setAuditVersion(false)
        LiveRoomNotificationUtils.saveFirstZbid("1001")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // the click comes once home has loaded its room (a load still running would select its room again)
        idleUntil { HomeViewModel.liveStateOf(home.viewModel).value.status == LiveRoomState.Status.Ready }
        // zbid=1002 differs from the saved 1001, so the check on the saved room shows that the
        // click changed it.
        val link = "https://health.livehost.example/live/tvchat-6001?zbid=1002"
        val extras = JSONObject()
            .put("msg_id", "m1")
            .put("rom_type", 0)
            .put("n_extras", JSONObject().put("type", "live").put("link", link).toString())
        val click = Intent(RuntimeEnvironment.getApplication(), JPushActivity::class.java)
            .putExtra("JMessageExtra", extras.toString())
        val push = Robolectric.buildActivity(JPushActivity::class.java, click).setup().get()
        // The push activity is already finishing by the end of setup, after it has started the
        // page.
        assertTrue(push.isFinishing)
        assertEquals("1002", LiveRoomNotificationUtils.loadFirstZbid())
        val page = shadowOf(push).nextStartedActivity
        assertEquals(H5TopicLiveActivity::class.java.name, page.component?.className)
        assertEquals(link, page.getStringExtra(H5TopicLiveActivity.EXTRA_URL))
    }
}
