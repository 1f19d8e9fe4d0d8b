/*
 * Tests the consent step at launch. The first start shows the protocol dialog with the app name
 * and with agree disabled. Three disagrees finish the activity. Agreeing only works once the box
 * is ticked; it opens the guidance screen and is remembered, so a later start shows no dialog.
 */
package com.norvovia

import app.ui.dialog.ProtocolDialog
import com.norvovia.ui.login.AppStartActivity
import com.norvovia.ui.login.GuidanceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Idles the main looper after setup so that anything the activity posts, such as showing the
     * dialog, has run before the test checks.
     */
    private fun start() = Robolectric.buildActivity(AppStartActivity::class.java).setup().get()
        .also { ShadowLooper.idleMainLooper() }

    /**
     * Gives null when no dialog has been shown, which the last test relies on after
     * ShadowDialog.reset.
     */
    private fun consent() = ShadowDialog.getLatestDialog() as ProtocolDialog?

    @Test
    fun firstStartShowsConsent() {
        val activity = start()
        val dialog = consent()!!
        assertTrue(dialog.isShowing)
        assertTrue(dialog.binding.tvTitle.text.contains(activity.getString(R.string.app_name)))
        assertFalse(dialog.binding.tvAgree.isEnabled)
        assertFalse(activity.isFinishing)
    }

    /**
     * The three clicks come back to back with no clock change, so they fall inside the 3 s window;
     * after two clicks the activity is still open.
     */
    @Test
    fun threeDisagreesWithin3sFinish() {
        val activity = start()
        val disagree = consent()!!.binding.tvDisagree
        disagree.performClick()
        disagree.performClick()
        assertFalse(activity.isFinishing)
        disagree.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreeingOpensGuidanceAndLaterStartsSkipConsent() {
        val activity = start()
        val dialog = consent()!!
        dialog.binding.tvAgree.performClick()
        assertTrue("agree does nothing until the box is checked", dialog.isShowing)
        dialog.binding.cbAgree.performClick()
        assertTrue(dialog.binding.tvAgree.isEnabled)
        dialog.binding.tvAgree.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(GuidanceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Forgets the last dialog, so a null from consent() after the second start means that
        // start showed none.
        ShadowDialog.reset()
        val again = start()
        assertNull(consent())
        assertEquals(GuidanceActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
