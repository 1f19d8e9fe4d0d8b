/*
 * Robolectric tests cover H5TopicLiveActivity for a logged-in user. openPage builds the activity
 * with the page URL, idles the looper and returns the WebView of its H5TopicLiveFragment. The
 * tests then call the JavaScript interfaces the page registered, named "android" and "sdkManager",
 * as page script would. They read the effects from the WebView shadow, the cookie store, the
 * content resolver, VzanSPUtils and the started intents.
 */
package com.norvovia.ui.web

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.webkit.CookieManager
import app.download.LingyeAdBridge
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.ui.web.tbs.H5TopicLiveTbsActivity
import com.vellevik.lib_base.bean.CookieBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Base64

/** The H5 page screen of a logged-in user: the tabs' web page, with their cookies and bridges. */
@RunWith(RobolectricTestRunner::class)
class H5TopicLiveActivityTest {
    @get:Rule
    val backend = BackendRule()
    private val url = "https://wx.livehost.example/live/tvchat-5001"

    @Before
    fun setUp() {
        // The cookie key and encryId saved here become the cookie name and value checked on the
        // page's URL.
        VzanSPUtils.saveLoginInfo(CookieBean(id = "1", key = "zbvz_userid", encryId = "enc-0001", authorization = "token-13800000001"))
    }

    private fun openPage(): android.webkit.WebView {
        val intent = Intent(RuntimeEnvironment.getApplication(), H5TopicLiveActivity::class.java).putExtra(H5TopicLiveActivity.EXTRA_URL, url)
        val activity = Robolectric.buildActivity(H5TopicLiveActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<H5TopicLiveFragment>().single()
        return page.webView!!
    }

    @Test
    fun pageIsLoadedWithTheSessionCookieAndTheAndroidBridge() {
        val webView = openPage()
        // startsWith allows the loaded URL to carry extra text after the page address.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(url))
        assertTrue(CookieManager.getInstance().getCookie(url).contains("zbvz_userid=enc-0001"))
        assertTrue(shadowOf(webView).getJavascriptInterface("android") is NewAndroidInterface)
    }

    @Test
    fun rewardAdRequestGetsAFailedResultBack() {
        val webView = openPage()
        val sdkManager = shadowOf(webView).getJavascriptInterface("sdkManager") as LingyeAdBridge
        // The ad request's answer goes back to the page as a javascript: URL. The JSON between the
        // parentheses carries a code of "-1" and the same adId, "ad-1".
        sdkManager.cjLoadAnShowRewardVideoAd("ad-1", "enc-0001")
        ShadowLooper.idleMainLooper()
        val call = shadowOf(webView).lastLoadedUrl
        assertTrue(call, call.startsWith("javascript:loadAdResultCallback("))
        val result = JSONObject(call.removePrefix("javascript:loadAdResultCallback(").removeSuffix(")"))
        assertEquals("-1", result.getString("code"))
        assertEquals("ad-1", result.getString("adId"))
    }

    @Test
    fun aPageImageIsSavedOnceTheDeclaredStoragePermissionIsGranted() {
        val webView = openPage()
        val app = RuntimeEnvironment.getApplication()
        // Grants every permission the manifest requests, so the save runs without waiting on a
        // permission prompt.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val android = shadowOf(webView).getJavascriptInterface("android") as NewAndroidInterface
        // A data URL with a three-byte base64 payload; only its destination is checked, not its
        // content.
        android.saveImageBase64("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(byteArrayOf(1, 2, 3)))
        // single() requires exactly one insert, and it must go to the shared external images
        // collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.contentResolver).insertStatements.single().uri)
    }

    @Test
    fun aTextThePageCopiesIsKeptAsTheAppsOwnCopy() {
        (shadowOf(openPage()).getJavascriptInterface("android") as NewAndroidInterface).copyText("#1001#")
        assertEquals("#1001#", VzanSPUtils.getH5TopicLive())
    }

    @Test
    fun withX5SwitchedOnAPageOpenedFromThePageIsTheX5One() {
        val webView = openPage()
        // The engine switch is read when the next page opens, so turning it on after this page has
        // loaded still takes effect.
        VzanSPUtils.setWebTbs(true)
        (shadowOf(webView).getJavascriptInterface("android") as NewAndroidInterface).startTopicLivePage(url)
        // The intent is taken from the application's queue, since the start comes from the
        // interface rather than from an activity shadow.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(H5TopicLiveTbsActivity::class.java.name, page.component?.className)
        assertEquals(url, page.getStringExtra(H5TopicLiveActivity.EXTRA_URL))
    }
}
