/*
 * Robolectric tests cover the settings screen that SoftwareSettingsActivity hosts, and the
 * agreement page. The cases are logout through a confirm dialog, rating with no app store, the
 * agreement page's back button and the local cache switch. Screens built within one test share
 * state through VzanSPUtils. The logout test relies on this when it then starts AppStartActivity,
 * and so does the cache test when it opens a second settings screen to read the switch back.
 */
package com.norvovia.ui.fragment

import android.content.Intent
import android.view.View
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.R
import com.norvovia.idleUntil
import com.norvovia.ui.login.AppStartActivity
import com.norvovia.ui.login.GuidanceActivity
import com.norvovia.ui.setting.SoftwareSettingsActivity
import com.norvovia.ui.web.PrivacyPolicyActivity
import com.vellevik.lib_base.bean.CookieBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SoftwareSettingsFragmentTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun logoutEndsOnTheGuidanceScreenOnceAndTheNextStartShowsIt() {
        VzanSPUtils.acceptProtocol()
        // Saving a login cookie makes the user logged in, so the false from isLoggedIn below comes
        // from the logout alone.
        VzanSPUtils.saveLoginInfo(CookieBean(id = "1", unionid = "u1000000000000001", authorization = "token-13800000001"))
        val settings = Robolectric.buildActivity(SoftwareSettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.fragments.single() as SoftwareSettingsFragment
        fragment.binding.itemLogout.performClick()
        // The confirm button is looked up by id inside the latest dialog, the logout question
        // opened by the click above.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_utils_confirm)!!.performClick()
        idleUntil { shadowOf(settings).peekNextStartedActivity() != null }

        assertEquals(GuidanceActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // A second nextStartedActivity returning null shows the guidance screen was started
        // exactly once.
        assertNull("the guidance screen opens once", shadowOf(settings).nextStartedActivity)
        assertTrue(settings.isFinishing)
        assertFalse(VzanSPUtils.isLoggedIn())

        // reset() clears the recorded dialogs, so getLatestDialog below sees only those the start
        // screen opens.
        ShadowDialog.reset()
        val start = Robolectric.buildActivity(AppStartActivity::class.java).setup().get()
        // Runs the work AppStartActivity has posted up to the current looper time, before its
        // dialogs and started intents are read.
        ShadowLooper.idleMainLooper()
        assertNull("consent was given before the logout", ShadowDialog.getLatestDialog())
        assertEquals(GuidanceActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }

    @Test
    fun rateAppWithoutAnAppStoreKeepsTheSettingsOpen() {
        val settings = Robolectric.buildActivity(SoftwareSettingsActivity::class.java).setup().get()
        // With checkActivities(true), startActivity throws for an intent no installed activity
        // resolves, which is how a device without an app store behaves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        (settings.supportFragmentManager.fragments.single() as SoftwareSettingsFragment).binding.itemRateApp.performClick()
        assertFalse(settings.isFinishing)
    }

    @Test
    fun theAgreementPagesBackButtonLeavesThePage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity::class.java).putExtra("topicUrl", "https://app.example/live/page/protocol")
        val page = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        page.findViewById<View>(R.id.btn_back)!!.performClick()
        assertNull("no logout question", ShadowDialog.getLatestDialog())
        assertTrue(page.isFinishing)
    }

    @Test
    fun theLocalCacheSwitchShowsTheValueItWrites() {
        // Each call builds a new settings screen, so the second one shows only what the first
        // wrote to the preferences.
        val open = { Robolectric.buildActivity(SoftwareSettingsActivity::class.java).setup().get()
            .supportFragmentManager.fragments.single() as SoftwareSettingsFragment }
        // The switch is set pressed before the click, as under a finger, and then toggled on.
        open().binding.switchLocalCache.apply { isPressed = true; performClick() }
        assertTrue(VzanSPUtils.isWebViewLocalCache())
        assertTrue(open().binding.switchLocalCache.isChecked)
    }
}
