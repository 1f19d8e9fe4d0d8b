/*
 * Robolectric tests cover the room switch from the native home page. The test opens HomeActivity
 * for a logged-in user in room 1001, then clicks the switch text in its Compose tree through the
 * accessibility node provider, since these nodes are not plain Views. It catches the intent home
 * started for a result, builds ShopLiveSwitchActivity from that intent and waits for the room
 * list. It then picks the second room and hands the result back to home by hand. The picked id is
 * finally read from LiveRoomNotificationUtils.shopSwitchState.
 */
package com.norvovia.ui.home

import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ListView
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.idleUntil
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.utils.AppInitUtils
import com.vellevik.lib_base.bean.CookieBean
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Home's 切换: the room-switch screen lists the user's rooms from the stand-in, and a pick reloads home. */
@RunWith(RobolectricTestRunner::class)
class ShopLiveSwitchActivityTest {
    @get:Rule
    val backend = BackendRule()

    /** Clicks the clickable Compose node that holds the text [text], through the view's accessibility nodes. */
    private fun clickText(root: View, text: String) {
        // The Compose host is matched by its simple class name, and every match is searched in
        // view-tree order.
        for (view in allViews(root).filter { it.javaClass.simpleName == "AndroidComposeView" }) {
            val provider = view.accessibilityNodeProvider ?: continue
            // Probes virtual node ids 0 through 2000 for one whose text equals the target; a host
            // with no such node is skipped.
            val textId = (0..2000).firstOrNull { provider.createAccessibilityNodeInfo(it)?.text?.toString() == text } ?: continue
            // A node's parent is made before it, so the clickable row holding the text has a smaller id.
            val clickId = (textId downTo 0).first { provider.createAccessibilityNodeInfo(it)?.isClickable == true }
            // Clicks the nearest clickable node at or below the text's id, so the click lands on
            // its row and returns after the first hit.
            provider.performAction(clickId, AccessibilityNodeInfo.ACTION_CLICK, null)
            return
        }
        // Reached only when no Compose host holds the text, which fails the test.
        throw AssertionError("no $text")
    }

    @Test
    fun switchListsTheUsersRoomsAndAPickReloadsHome() {
        VzanSPUtils.acceptProtocol()
        AppInitUtils.onPrivacyAgreed()
        // The login cookie, the release build flag and first room 1001 decide which room and which
        // list the backend serves.
        VzanSPUtils.saveLoginInfo(CookieBean(id = "1", key = "zbvz_userid", encryId = "enc-0001", authorization = "token-13800000001"))
        VzanSPUtils.setAuditVersion(false)
        LiveRoomNotificationUtils.saveFirstZbid("1001")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        fun homeTitle() = home.supportFragmentManager.fragments.filterIsInstance<NativeHomeFragment>()
            .firstOrNull()?.viewModel?.state?.value?.inuseTemplateBean?.title
        idleUntil { homeTitle() != null }
        assertEquals("示例直播间", homeTitle())

        clickText(home.window.decorView, "切换")
        ShadowLooper.idleMainLooper()
        // Home started the switch screen for a result; its intent is kept, both to build that
        // screen and to match the result to the request.
        val request = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(ShopLiveSwitchActivity::class.java.name, request.component?.className)

        val switch = Robolectric.buildActivity(ShopLiveSwitchActivity::class.java, request).setup().get()
        val list = allViews(switch.window.decorView).filterIsInstance<ListView>().single()
        // The list fills asynchronously; two entries are expected for this user.
        idleUntil { list.count == 2 }
        assertEquals(listOf("示例直播间", "健康小课堂"), (0 until list.count).map { list.getItemAtPosition(it) })
        // Clicking the second item picks room 1002, which sets the switch screen's result code and
        // result intent.
        shadowOf(list).performItemClick(1)
        // Robolectric does not pass results between separate activities, so the switch screen's
        // result is handed to home with the original request.
        shadowOf(home).receiveResult(request, shadowOf(switch).resultCode, shadowOf(switch).resultIntent)

        // Home loads the picked room (its shop settings come from the stand-in for 1002).
        idleUntil { LiveRoomNotificationUtils.shopSwitchState.value?.id == "1002" }
        assertEquals("1002", LiveRoomNotificationUtils.shopSwitchState.value?.id)
    }

    /**
     * A pre-order list of the view and every descendant, with the root first.
     */
    private fun allViews(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())
}
