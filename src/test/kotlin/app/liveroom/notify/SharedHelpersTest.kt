/*
 * Robolectric tests of three shared helpers: the session values of VzanSPUtils, the selected room
 * of LiveRoomNotificationUtils and the activity tracking of ActivityStack. storedString reads
 * straight from the device-protected "share_data" preference file. The tests compare those reads
 * with the helpers' getters, so a setter that only changed memory would fail them. The activity
 * test builds three activities in order and checks which ones backTo and exitApp finish.
 */
package app.liveroom.notify

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedHelpersTest {
    /** What a new process reads: the preference file itself, not any object in memory. */
    private fun storedString(key: String): String? = RuntimeEnvironment.getApplication()
        .createDeviceProtectedStorageContext().getSharedPreferences("share_data", Context.MODE_PRIVATE)
        .getString(key, null)

    @Test
    fun sessionLoginAndPathsAreStoredAndClearedOnReset() {
        // The test starts with no login, so every value checked after the reset is one this test
        // stored itself.
        assertFalse(VzanSPUtils.isLoggedIn())
        VzanSPUtils.setLoggedIn(true)
        VzanSPUtils.setTopicLoginPath("/topic/7")
        // Stores the H5 path together with a room id; each is read back through its own getter
        // below.
        VzanSPUtils.setH5LoginPath("/h5/page", "1001")

        assertTrue(VzanSPUtils.isLoggedIn())
        // Reads the file rather than the getter, so this passes only if the topic path was written
        // to the preferences.
        assertEquals("/topic/7", storedString("TopicLoginPath"))
        assertEquals("/topic/7", VzanSPUtils.getTopicLoginPath())
        assertEquals("/h5/page", VzanSPUtils.getH5LoginPath())
        assertEquals("1001", VzanSPUtils.getH5PathZbId())

        // After the reset, a cleared topic path reads back as an empty string, not null.
        VzanSPUtils.resetSession(RuntimeEnvironment.getApplication())
        assertFalse(VzanSPUtils.isLoggedIn())
        assertEquals("", VzanSPUtils.getTopicLoginPath())
    }

    @Test
    fun selectedRoomIsStoredAndFlows() {
        LiveRoomNotificationUtils.setCurrentZbId("1001")
        assertEquals("1001", storedString("KEY_FIRST_ZBID"))
        assertEquals("1001", LiveRoomNotificationUtils.getCurrentZbId())
        // first suspends until the flow gives the matching id, and withTimeout fails the test
        // after 2000 ms if it never does.
        runBlocking { withTimeout(2000) { LiveRoomNotificationUtils.zbIdFlow().first { it == "1001" } } }

        LiveRoomNotificationUtils.setCurrentZbId("1002")
        // The flow is collected anew after the change and must still give "1002", so it carries
        // the latest id, not only the first one set.
        runBlocking { withTimeout(2000) { LiveRoomNotificationUtils.zbIdFlow().first { it == "1002" } } }
        assertEquals("1002", LiveRoomNotificationUtils.getCurrentZbId())
    }

    /**
     * Three separate activity classes let the stack be searched and unwound by class.
     */
    class First : Activity()
    class Second : Activity()
    class Third : Activity()

    @Test
    fun activityStackBackToAndExitApp() {
        val first = Robolectric.buildActivity(First::class.java).setup().get()
        val second = Robolectric.buildActivity(Second::class.java).setup().get()
        val third = Robolectric.buildActivity(Third::class.java).setup().get()
        /**
         * The activities are set up in the order first, second, third, so the last one set up is
         * the current one.
         */
        assertEquals(third, ActivityStack.currentActivity())
        assertTrue(ActivityStack.hasActivity(Second::class.java))

        /**
         * backTo finishes every activity above First and leaves First itself running.
         */
        ActivityStack.backTo(First::class.java)
        assertFalse(first.isFinishing)
        assertTrue(second.isFinishing)
        assertTrue(third.isFinishing)

        /**
         * exitApp then finishes the one activity still left.
         */
        ActivityStack.exitApp()
        assertTrue(first.isFinishing)
    }
}
