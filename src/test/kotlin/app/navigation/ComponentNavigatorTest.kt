package app.navigation

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.norvovia.idleUntil
import com.norvovia.installWeChat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A home component's link of the mini-program type opens the mini program in WeChat through the WeChat SDK. */
@RunWith(RobolectricTestRunner::class)
class ComponentNavigatorTest {
    /** WeChat's side of the SDK: the requests the app sends to it. */
    class WeChatProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor? {
            requests[uri.lastPathSegment.orEmpty()] = args.orEmpty().toList()
            return null
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    companion object {
        val requests = mutableMapOf<String, List<String>>()
    }

    @Test
    fun aMiniProgramLinkOpensTheMiniProgramOfItsOriginalId() {
        installWeChat()
        Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComponentNavigator.navigateTo(activity, 14, "pages/index/index", "https://wx.livehost.example", null, "gh_0a1b2c3d4e5f", "wx0a1b2c3d4e5f6a7b")
        idleUntil { "launchWXMiniprogram" in requests }
        // the SDK sends the app id, the mini program's user name (its original gh_ id), then the path
        assertEquals(listOf("gh_0a1b2c3d4e5f", "pages/index/index"), requests["launchWXMiniprogram"]?.subList(1, 3))
    }
}
