package com.norvovia.viewmodel

import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.norvovia.BackendRule
import com.norvovia.idleUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The native home page of the seed's user in room 1001 against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class NativeHomeViewModelTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun setUp() {
        VzanSPUtils.saveToken("token-13800000001")
        LiveRoomNotificationUtils.saveFirstZbid("1001")
    }

    @Test
    fun aFollowIsKeptAfterAReload() {
        val model = NativeHomeViewModel()
        // off the main thread, whose looper the view model's own coroutines need meanwhile
        val reloaded = CoroutineScope(Dispatchers.IO).async { model.toggleFocus(); model.loadUserInfo() }
        idleUntil { reloaded.isCompleted }
        assertTrue(reloaded.isCompleted)
        assertEquals(true, runBlocking { reloaded.await() }?.isFocus)
    }
}
