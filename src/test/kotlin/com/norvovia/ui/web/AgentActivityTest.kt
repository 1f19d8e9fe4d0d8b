/*
 * Robolectric tests the agent screen with the TBS web engine switched on in VzanSPUtils, opened on
 * an agent page for a logged-in user. It pushes two history entries into the shadow of the system
 * WebView under the TBS view. This checks that the first back press goes back in the page and that
 * only the second one finishes the activity.
 */
package com.norvovia.ui.web

import android.content.Intent
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.ui.web.tbs.AgentTbsFragment
import com.vellevik.lib_base.bean.CookieBean
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The agent page with the X5 engine chosen in the settings. */
@RunWith(RobolectricTestRunner::class)
class AgentActivityTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun backGoesBackInThePageBeforeItClosesTheScreen() {
        VzanSPUtils.saveLoginInfo(CookieBean(id = "1", key = "zbvz_userid", encryId = "enc-0001", authorization = "token-13800000001"))
        // This switch makes AgentActivity host AgentTbsFragment, which single() below requires.
        VzanSPUtils.setWebTbs(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), AgentActivity::class.java)
            .putExtra("topicUrl", "https://wx.livehost.example/live/agent").putExtra("agentEncryId", "enc-0001")
        val activity = Robolectric.buildActivity(AgentActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<AgentTbsFragment>().single()
        // the page has gone on from its first address to a second one (X5 runs on the system WebView here)
        val history = shadowOf(page.webView!!.view as android.webkit.WebView)
        history.pushEntryToHistory("https://wx.livehost.example/live/agent")
        // With two entries, canGoBack holds once, so one back press stays in the page.
        history.pushEntryToHistory("https://wx.livehost.example/live/agent/orders")
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        // Now no history is left to go back to, and the press closes the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
