/*
 * Robolectric tests drive HomeActivity against the backend that BackendRule serves. Before each
 * activity is built, the tests seed consent, login and a first room id through VzanSPUtils and
 * LiveRoomNotificationUtils. One test waits on the bottom menu flow and on the NativeHomeFragment
 * view model, then reads the shown texts out of the Compose semantics tree through composeTexts.
 * Another puts a share text on the clipboard and polls the fragment manager for the topic dialog.
 * The third resolves a custom-scheme link to HomeActivity and checks which H5 page is started and
 * which room id is stored.
 */
package com.norvovia.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.bean.RemoteMainBottomMenu
import com.norvovia.dialog.H5TopicInDialog
import com.norvovia.idleUntil
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.utils.AppInitUtils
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
import java.util.concurrent.TimeUnit

/** The home screen of a logged-in user: bottom menu and native home page from the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun homeShowsTheRoomsBottomMenuAndNativeHomePage() {
        // These preferences are written before buildActivity because setup() runs onCreate through
        // onResume at once, and HomeActivity reads them there.
        VzanSPUtils.acceptProtocol()
        AppInitUtils.onPrivacyAgreed()
        VzanSPUtils.setLoggedIn(true)
        VzanSPUtils.setAuditVersion(false)
        LiveRoomNotificationUtils.saveFirstZbid("1001")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The flow may hold another value until the remote menu has loaded, so the test polls for
        // RemoteMainBottomMenu, and the cast on the next line cannot fail.
        idleUntil { activity.bottomMenuFlow.value is RemoteMainBottomMenu }
        val selected = activity.bottomMenuFlow.value as RemoteMainBottomMenu
        assertEquals("首页", selected.title)

        // single() throws on zero or on several NativeHomeFragments, so this line also checks that
        // exactly one native home page is attached.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<NativeHomeFragment>().single()
        // The template bean is loaded asynchronously; it stays null until the view model's state
        // carries the room's template.
        idleUntil { page.viewModel.state.value.inuseTemplateBean != null }
        assertTrue(page.isVisible)
        assertEquals("示例直播间", page.viewModel.state.value.inuseTemplateBean?.title)
        // the live list module sets no show rule, so all its topics show
        val topics = listOf("春季养生直播", "新品上新")
        // Compose draws after the state changes, so the texts are polled separately from the
        // state. The list is passed as the assertion message, so a failure prints what was on
        // screen.
        idleUntil { composeTexts(page.requireView()).containsAll(topics) }
        val shown = composeTexts(page.requireView())
        assertTrue(shown.toString(), shown.containsAll(topics))
    }

    /** The texts that the Compose views under [view] show. */
    private fun composeTexts(view: View): List<String> = when (view) {
        is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(true)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        is ViewGroup -> (0 until view.childCount).flatMap { composeTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aCopiedShareCodeOpensItsTopicOnComingToTheForeground() {
        VzanSPUtils.acceptProtocol()
        VzanSPUtils.setLoggedIn(true)
        LiveRoomNotificationUtils.saveFirstZbid("1001")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The share text goes on the clipboard before setup(), so it is already there when the
        // activity first reaches the foreground.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "【示例直播间】开播了 #1001# 复制文案打开"))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // A lambda rather than a value, because the dialog fragment is added later; the nullable
        // cast yields null until the tag is found.
        val dialog = { activity.supportFragmentManager.findFragmentByTag("H5TopicInDialog") as H5TopicInDialog? }
        // Up to 100 rounds, each advancing the main looper clock by 100 ms, which is 10 s of
        // looper time in all. Real time also sleeps 50 ms per round while the dialog is missing,
        // so background work can finish. The loop does not stop once the dialog appears; the
        // remaining rounds only idle.
        repeat(100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (dialog() == null) Thread.sleep(50)
        }
        assertEquals("https://wx.livehost.example/live/tvchat-5001", dialog()?.topic?.url)
    }

    @Test
    fun aDemoappLinkResolvesToHomeWhichOpensItsPage() {
        VzanSPUtils.acceptProtocol()
        VzanSPUtils.setLoggedIn(true)
        LiveRoomNotificationUtils.saveFirstZbid("1001")
        val app = RuntimeEnvironment.getApplication()
        val page = "https://wx.livehost.example/live/tvchat-5001?zbId=1002"
        // The page URL is encoded so its own "?" and "=" stay inside the single h5Path parameter
        // instead of splitting the outer query.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://open?h5Type=003&h5Path=" + Uri.encode(page)))
        // resolveActivity matches the manifest's intent filters; !! fails the test if no activity
        // claims this link.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(HomeActivity::class.java.name, target)
        // setClassName makes the intent explicit for buildActivity while it keeps the link's data
        // Uri for the activity to read.
        val home = Robolectric.buildActivity(HomeActivity::class.java, link.setClassName(app, target)).setup().get()
        // Advances the looper clock by 1200 ms, so work HomeActivity posts with a delay up to that
        // time runs now.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        // generateSequence drains the queue of started intents until it returns null, and
        // firstOrNull skips any activity started before the H5 page.
        val opened = generateSequence { shadowOf(home).nextStartedActivity }.firstOrNull { it.component?.className == H5TopicLiveActivity::class.java.name }
        assertEquals(page, opened?.getStringExtra(H5TopicLiveActivity.EXTRA_URL))
        // The zbId in the page's query replaces the room 1001 seeded at the start.
        assertEquals("1002", LiveRoomNotificationUtils.getCurrentZbId())
    }
}
