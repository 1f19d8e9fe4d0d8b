package com.norvovia.viewmodel

import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.vellevik.lib_base.network.NetWorkHttpManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStub

/** The native home page of the seed's user in room 1001 against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class NativeHomeViewModelTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = BackendStub.start(0)
        System.setProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY, stub.url())
        VzanSPUtils.saveToken("token-13800000001")
        LiveRoomNotificationUtils.saveFirstZbid("1001")
    }

    @After
    fun tearDown() {
        stub.stop()
        System.clearProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY)
    }

    @Test
    fun aFollowIsKeptAfterAReload() {
        val model = NativeHomeViewModel()
        runBlocking { model.toggleFocus() }
        assertEquals(true, runBlocking { model.loadUserInfo() }?.isFocus)
    }
}
