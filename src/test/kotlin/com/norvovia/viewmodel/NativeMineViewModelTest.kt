/*
 * Robolectric tests build NativeMineViewModel for a logged-in user in room 1001 and dispatch
 * MineIntent.Load. They wait until the state has an overview, then check the nickname and the
 * unpaid-order badge in the order menu section. A second test calls MineManager directly inside
 * runBlocking to read the room's member levels as a JSON array.
 */
package com.norvovia.viewmodel

import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import app.net.request.MineManager
import com.norvovia.BackendRule
import com.norvovia.bean.MineMenuSectionUiModel
import com.norvovia.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Mine page of the seed's user in room 1001, through MineManager and the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class NativeMineViewModelTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun setUp() {
        // The login flag, the token and the first room id are written before each test, so the
        // view model's requests carry this user and room.
        VzanSPUtils.setLoggedIn(true)
        VzanSPUtils.saveToken("token-13800000001")
        LiveRoomNotificationUtils.saveFirstZbid("1001")
    }

    @Test
    fun mineShowsTheUsersNameAndTheMenuOfItsSettings() {
        val model = NativeMineViewModel()
        model.dispatch(MineIntent.Load)
        // The load runs asynchronously; the overview stays null until the user's data has arrived.
        idleUntil { model.state.value.overview != null }
        assertEquals("小周", model.state.value.overview?.nickname)
        // single() requires exactly one menu section with this title, and it fails on none or on
        // duplicates.
        val orders = model.state.value.menuSections.filterIsInstance<MineMenuSectionUiModel>().single { it.title == "我的订单" }
        // The badge of the unpaid orders comes from the order counts.
        assertEquals("2", orders.items.first { it.title == "待付款" }.badge)
    }

    @Test
    fun memberInfoComesFromTheRoomsData() {
        // runBlocking waits on the suspending request. Index 1 is the second level in the returned
        // array, and !! fails the test if the response has no data.
        val levels = runBlocking { MineManager.getMemberInfo("1001") }.dataBean!!.asJsonArray
        assertEquals("金卡会员", levels[1].asJsonObject["name"].asString)
    }
}
