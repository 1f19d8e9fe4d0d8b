package app.melrarix

import com.norvovia.installWeChat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A WeChat share runs through the WeChat SDK to its send, which hands the message to the WeChat app. */
@RunWith(RobolectricTestRunner::class)
class ShareUtilsTest {
    @Test
    fun aTextShareIsSentToWeChat() {
        val app = RuntimeEnvironment.getApplication()
        installWeChat()

        ShareUtils.shareText("分享的文字")
        var sent = shadowOf(app).nextStartedActivity
        repeat(100) {
            if (sent != null) return@repeat
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
            sent = shadowOf(app).nextStartedActivity
        }
        assertEquals("com.tencent.mm", sent?.component?.packageName)
    }
}
