package com.norvovia.viewmodel

import android.os.Looper
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HomeViewModel's mall configuration through the real client and the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun setUp() {
        // A released (not audit) build asks for the room's own configuration, not the demo one.
        VzanSPUtils.setAuditVersion(false)
    }

    /** Runs the main looper until the room's load has finished (or 10 s passed). */
    private fun awaitSettled(model: HomeViewModel): LiveRoomState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = HomeViewModel.liveStateOf(model).value
            if (state.status == LiveRoomState.Status.Ready || state.status == LiveRoomState.Status.Failed) return state
            Thread.sleep(20)
        }
        return HomeViewModel.liveStateOf(model).value
    }

    @Test
    fun unknownRoomFailsAndTheSameRoomIsNotLoadedTwice() {
        val model = HomeViewModel()
        model.updateZbId("9999")
        assertEquals(LiveRoomState.Status.Failed, awaitSettled(model).status)

        model.updateZbId("1002")
        assertEquals(LiveRoomState.Status.Ready, awaitSettled(model).status)
        assertEquals("1002", LiveRoomNotificationUtils.shopSwitchState.value?.id)
        model.updateZbId("1002")
        // The room in use is kept as it is: no new load starts.
        assertEquals(LiveRoomState.Status.Ready, HomeViewModel.liveStateOf(model).value.status)
    }
}
