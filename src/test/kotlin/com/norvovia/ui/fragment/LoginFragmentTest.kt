/*
 * Robolectric tests drive LoginFragment inside GuidanceActivity. The flow types a phone, asks for
 * a code through a slide check in the latest AlertDialog, reads the code that backend.stub
 * recorded for that phone, ticks the agreement and logs in. slide and findSlider find the dialog's
 * SeekBar by walking its view tree. logIn bundles the whole flow for tests whose outcome depends
 * on which phone is used. Results are read back from VzanSPUtils and from the intents the activity
 * starts.
 */
package com.norvovia.ui.fragment

import android.app.AlertDialog
import android.view.View
import android.widget.SeekBar
import app.base.WXRespEvent
import app.liveroom.notify.EventBus
import app.liveroom.notify.VzanSPUtils
import app.ui.dialog.WechatAuthDialog
import com.norvovia.BackendRule
import com.norvovia.R
import com.norvovia.idleUntil
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.login.GuidanceActivity
import com.norvovia.ui.web.H5TopicLiveActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The phone login that the guidance screen hosts, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    @get:Rule
    val backend = BackendRule()
    /**
     * This is the default phone; the other numbers given to logIn lead the backend to a different
     * outcome, such as several accounts or a WeChat step.
     */
    private val phone = "13800000001"

    private fun slide(to: Int) {
        val slider = findSlider()
        // Setting progress from code does not call onStopTrackingTouch, so the test calls the
        // listener itself, as lifting a finger would.
        slider.progress = to
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
    }

    private fun findSlider(): SeekBar {
        // The slide check is taken to be the latest dialog; the cast throws if that dialog is not
        // an AlertDialog.
        val root = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView
        // A depth-first search that returns the first SeekBar found under the given view, or null.
        fun find(v: android.view.View): SeekBar? = when (v) {
            is SeekBar -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(root)!!
    }

    @Test
    fun phoneLoginWithTheSentCodeOpensHome() {
        val activity = Robolectric.buildActivity(GuidanceActivity::class.java).setup().get()
        // single() holds because GuidanceActivity hosts exactly one fragment here, and the cast
        // fails if it is not LoginFragment.
        val fragment = activity.supportFragmentManager.fragments.single() as LoginFragment
        val binding = fragment.binding
        binding.etPhone.setText(phone)

        binding.tvGetCode.performClick()
        // A slide to 40 of 100 must be rejected; the dialog still showing proves that no code was
        // sent.
        slide(40)
        assertTrue("a short slide sends nothing", ShadowDialog.getLatestDialog().isShowing)
        slide(100)
        // The code is sent off the main thread; stub.sentCode stays null for this phone until the
        // backend has received the request.
        idleUntil { backend.stub.sentCode(phone) != null }
        val code = backend.stub.sentCode(phone)
        assertNotNull(code)

        binding.etCode.setText(code)
        // The first login runs without the agreement ticked and must leave the user logged out.
        binding.btnLogin.performClick()
        assertFalse("login needs the agreement ticked", VzanSPUtils.isLoggedIn())
        binding.cbAgreement.isChecked = true
        binding.btnLogin.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertTrue(VzanSPUtils.isLoggedIn())
        // nextStartedActivity removes the intent from the queue, unlike the peek used while
        // waiting.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTypedPhoneStaysWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(GuidanceActivity::class.java).setup()
        (controller.get().supportFragmentManager.fragments.single() as LoginFragment).binding.etPhone.setText(phone)
        // recreate() destroys the activity and rebuilds it from its saved state, so the fragment
        // read next is a new instance.
        controller.recreate()
        assertEquals(phone, (controller.get().supportFragmentManager.fragments.single() as LoginFragment).binding.etPhone.text.toString())
    }

    /** Logs [phone] in on the guidance screen with the code the stand-in sends it. */
    private fun logIn(phone: String): GuidanceActivity {
        val activity = Robolectric.buildActivity(GuidanceActivity::class.java).setup().get()
        val binding = (activity.supportFragmentManager.fragments.single() as LoginFragment).binding
        binding.etPhone.setText(phone)
        binding.tvGetCode.performClick()
        slide(100)
        idleUntil { backend.stub.sentCode(phone) != null }
        binding.etCode.setText(backend.stub.sentCode(phone))
        binding.cbAgreement.isChecked = true
        binding.btnLogin.performClick()
        // The method returns without waiting, so each caller waits for its own outcome.
        return activity
    }

    @Test
    fun aPhoneWithSeveralAccountsOpensTheSelectAccountPage() {
        val activity = logIn("13800000002")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The account choice is an H5 page, passed as the URL extra of the started activity.
        val page = shadowOf(activity).nextStartedActivity.getStringExtra(H5TopicLiveActivity.EXTRA_URL)
        assertEquals("https://wx.livehost.example/plug-ins/#/select-account", page)
    }

    @Test
    fun wechatAuthorizationPutsTheWechatUserOnTheLoggedInAccount() {
        val activity = logIn("13800000003")
        idleUntil { ShadowDialog.getLatestDialog() is WechatAuthDialog }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // a tap within half a second of the device's start is ignored
        (ShadowDialog.getLatestDialog() as WechatAuthDialog).findViewById<View>(R.id.tv_login)!!.performClick()
        // Robolectric runs no WeChat app, so the authorization reply is posted straight to
        // EventBus as a SendAuth.Resp carrying a code.
        EventBus.post(WXRespEvent.from(SendAuth.Resp().apply { code = "wx-code-0100" }))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The union id and the user id are those the backend returns for this code, stored in
        // place of the phone login's values.
        assertEquals("u-wx-0100", VzanSPUtils.getUnionId())
        assertEquals("3", VzanSPUtils.getId())
    }

    @Test
    fun aWrongCodeKeepsTheUserLoggedOut() {
        val activity = Robolectric.buildActivity(GuidanceActivity::class.java).setup().get()
        val binding = (activity.supportFragmentManager.fragments.single() as LoginFragment).binding
        binding.etPhone.setText(phone)
        // No code was requested, so "000000" matches nothing the backend sent.
        binding.etCode.setText("000000")
        binding.cbAgreement.isChecked = true
        binding.btnLogin.performClick()
        // The test takes the login button being enabled again as the end of the failed request.
        idleUntil { binding.btnLogin.isEnabled }

        assertFalse(VzanSPUtils.isLoggedIn())
        // peek returns null, so the failed login started no screen at all.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }
}
