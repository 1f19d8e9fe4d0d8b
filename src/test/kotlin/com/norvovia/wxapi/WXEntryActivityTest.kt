/*
 * Drives WeChat's callback activities under Robolectric. Each test first puts the app in the state
 * before WeChat answers: the login screen with the WeChat button pressed, or an open web page. It
 * then delivers a SendAuth or PayResp answer through answer() and checks which screen the app
 * opens and what it stored. answer() packs the response into a Bundle and sends it with the SDK's
 * MMessageActV2. It then takes the activity start this records on the application and builds the
 * entry activity from that very intent. The login cases wait in nextStarted() for the next screen
 * and read the session from VzanSPUtils.
 */
package com.norvovia.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.idleUntil
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.fragment.LoginFragment
import com.norvovia.ui.fragment.PrivacyPolicyFragment
import com.norvovia.ui.login.BindWxPhoneActivity
import com.norvovia.ui.login.GuidanceActivity
import com.norvovia.ui.web.PrivacyPolicyActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** WeChat's answers handed to the entry activities as the WeChat app hands them. */
@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own BackendRule; its stub
     * field is where the phone-binding test reads the sent code.
     */
    @get:Rule
    val backend = BackendRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /** Sends [resp] to [entry] through the SDK's message channel, as the WeChat app does. */
    private fun <T : Activity> answer(resp: BaseResp, entry: Class<T>) {
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            this.bundle = bundle
        })
        // MMessageActV2.send starts an activity on the application, and Robolectric records the
        // start instead of launching it. The test therefore takes that intent, checks it names the
        // entry class, and builds the entry activity from it by hand.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(entry.name, intent.component!!.className)
        // setup() takes the entry activity through create, start and resume, so whatever it does
        // with the delivered intent runs before answer() returns.
        Robolectric.buildActivity(entry, intent).setup()
    }

    /** The guidance screen after the WeChat login button was pressed (WeChat itself isn't installed). */
    private fun wechatLoginStarted(): GuidanceActivity {
        val activity = Robolectric.buildActivity(GuidanceActivity::class.java).setup().get()
        // single() fails the test unless the login screen holds exactly one fragment, which must
        // be a LoginFragment.
        val binding = (activity.supportFragmentManager.fragments.single() as LoginFragment).binding
        binding.cbAgreement.isChecked = true
        binding.btnWechatLogin.performClick()
        return activity
    }

    private fun nextStarted(activity: Activity): Intent {
        // The work that leads to the next screen may finish after the click or the delivery, so
        // the test waits until a start is recorded instead of reading nextStartedActivity at once,
        // which could give null.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun authCodeOfASeedUserLogsInAndOpensHome() {
        val guidance = wechatLoginStarted()
        answer(SendAuth.Resp().apply { code = "wx-code-0001" }, WXEntryActivity::class.java)

        // The start is looked for on the guidance activity, not on the entry activity, so
        // HomeActivity is expected to be opened from the screen where the login began.
        assertEquals(HomeActivity::class.java.name, nextStarted(guidance).component!!.className)
        assertTrue(VzanSPUtils.isLoggedIn())
        assertEquals("u1000000000000001", VzanSPUtils.getUnionId())
    }

    @Test
    fun anUnknownWechatUserBindsAPhoneAndIsLoggedIn() {
        val guidance = wechatLoginStarted()
        answer(SendAuth.Resp().apply { code = "wx-code-0100" }, WXEntryActivity::class.java)
        // Code 0100 belongs to a WeChat user the backend does not know, so a phone-binding screen
        // comes first and no session is saved yet.
        val bindIntent = nextStarted(guidance)
        assertEquals(BindWxPhoneActivity::class.java.name, bindIntent.component!!.className)
        assertEquals(false, VzanSPUtils.isLoggedIn())

        val bind = Robolectric.buildActivity(BindWxPhoneActivity::class.java, bindIntent).setup().get()
        // The bind form is reached by position: the content view's first child is a LinearLayout
        // whose children 0 to 3 are the phone field, send-code button, code field and confirm
        // button. Reordering that form breaks these casts.
        val form = bind.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
        val phone = "13800000009"
        (form.getChildAt(0) as EditText).setText(phone)
        (form.getChildAt(1) as Button).performClick()
        // The code reaches the backend only some time after the click, so the test polls for it,
        // then types it in as a user would.
        idleUntil { backend.stub.sentCode(phone) != null }
        (form.getChildAt(2) as EditText).setText(backend.stub.sentCode(phone))
        (form.getChildAt(3) as Button).performClick()

        assertEquals(HomeActivity::class.java.name, nextStarted(bind).component!!.className)
        assertTrue(VzanSPUtils.isLoggedIn())
        assertEquals("u-wx-0100", VzanSPUtils.getUnionId())
        // getId() must parse as an Int; an id above 1 is what this test takes as the account made
        // during the WeChat login.
        assertTrue("the account made at the WeChat login", VzanSPUtils.getId().toInt() > 1)
    }

    @Test
    fun aPayAnswerReachesTheWebPage() {
        // The page is opened first, with a topicUrl, so that the pay answer delivered to
        // WXPayEntryActivity has a page to reach.
        val page = Robolectric.buildActivity(PrivacyPolicyActivity::class.java,
            Intent(app, PrivacyPolicyActivity::class.java).putExtra("topicUrl", "https://shop.livehost.example/1001/pay"))
            .setup().get()
        answer(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }, WXPayEntryActivity::class.java)
        // The answer reaches the page through the main looper, so the looper is drained before the
        // WebView is read.
        ShadowLooper.idleMainLooper()

        val webView = page.supportFragmentManager.fragments.filterIsInstance<PrivacyPolicyFragment>().single().webView!!
        val js = shadowOf(webView).lastEvaluatedJavascript
        // ERR_USER_CANCEL is -2, so the cancel shows as payStatus -2 inside a JSON string passed
        // to __VzanAppChannelMessage. Its quotes are escaped in the evaluated script, hence the
        // backslashes in the match. The script is also the assertion message, so a failure prints
        // it.
        assertTrue(js, js.startsWith("javascript:__VzanAppChannelMessage(") && js.contains("\\\"payStatus\\\":-2"))
    }
}
