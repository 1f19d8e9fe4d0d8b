/*
 * Keeps a replayed list of recently watched live rooms current by refreshing it on every emission
 * of LiveRoomNotificationUtils.liveCountState. observeTicks starts a single collector that passes
 * each tick through LiveTickCollector to refreshRecentRooms. Ticks that arrive while a request
 * runs collapse into the one hasPendingRefresh flag, so several overlapping ticks cause only one
 * follow-up request. Each request that completes emits one list: the local cache merged with the
 * server result, or the cache alone on failure.
 */
package com.norvovia.viewmodel

import androidx.lifecycle.viewModelScope
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.LiveItemBean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.net.request.TopicRepository
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserInfoUtils

/**
 * 商家切房 ViewModel
 *
 * 并发安全：isRefreshing 标志 + hasPendingRefresh 补发机制
 *   - 首次调用立即执行 API 请求
 *   - 刷新期间如果新的 tick 到达，不丢弃而是标记 hasPendingRefresh = true
 *   - 当前请求完成后自动补发一次，确保最终状态与最近一次 tick 一致
 *
 * 错误恢复：接口返回失败时回退到本地缓存（loadLiveItems）
 */
class ShopLiveSwitchViewModel : BaseViewModel() {

    /** 最近使用的直播间列表数据源，重放最近一次的结果 */
    val recentRoomsChannel: MutableSharedFlow<List<LiveItemBean>> by lazy {
        createRecentRoomsChannel()
    }

    /**
     * 防止重复启动 flow 收集器
     */
    private var tickerStarted = false

    /** 请求锁：保证同一时刻只有一个 API 在飞行中 */
    private var isRefreshing = false

    /** pending 标志：刷新期间到达的 tick 被安全缓存，刷新完成后补发 */
    private var hasPendingRefresh = false

    /**
     * Only the newest list is kept for late collectors.
     */
    private fun createRecentRoomsChannel(): MutableSharedFlow<List<LiveItemBean>> =
        MutableSharedFlow<List<LiveItemBean>>(replay = 1)

    /**
     * 刷新最近使用的直播间列表 —— 本类中唯一的 recentRoomsChannel.emit() 调用点
     *
     * 并发处理：
     *   1. 如果 API 正在进行中（isRefreshing=true），标记 hasPendingRefresh=true 并返回
     *   2. 首次/非并发时执行完整 API 请求流程
     *   3. 请求完成后检查 hasPendingRefresh，如为 true 则补发一次刷新
     *
     * 错误恢复：接口返回失败时发出本地缓存 + Toast 提示
     */
    fun refreshRecentRooms() {
        // Repeated calls during one request set the same flag, so they never queue more than one
        // follow-up.
        if (isRefreshing) {
            hasPendingRefresh = true
            return
        }

        // Set before launching, so calls made before the coroutine even starts already count as
        // overlapping.
        isRefreshing = true
        showLoading()
        viewModelScope.launch {
            try {
                val result = TopicRepository.getRecentWatchedLiveRooms(hashMapOf(
                    "cookieVal" to UserInfoUtils.getEncryId()
                ))

                if (result.isSuccess) {
                    val newList = result.dataObj
                    val oldList = LiveRoomNotificationUtils.loadLiveItems()
                    // A null or empty response leaves the cached list unchanged.
                    val mergedList = if (newList.isNullOrEmpty()) {
                        oldList
                    } else {
                        val existingIds = oldList.mapNotNull { it.id }.toSet()
                        // Example: cached ids [1, 2] and response ids [2, 3] give [1, 2, 3], with
                        // cached entries first. Null ids are left out of the set, so a new item
                        // with a null id is always appended.
                        oldList + newList.filter { it.id !in existingIds }
                    }
                    recentRoomsChannel.emit(mergedList)
                } else {
                    val oldList = LiveRoomNotificationUtils.loadLiveItems()
                    recentRoomsChannel.emit(oldList)
                    ToastUtils.showMessageIfNotNull(result.msg)
                }
            } finally {
                hideLoading()
                // Cleared before the pending check so that the follow-up call below starts a real
                // request instead of only re-marking the flag.
                isRefreshing = false
                if (hasPendingRefresh) {
                    hasPendingRefresh = false
                    refreshRecentRooms()
                }
            }
        }
    }

    /**
     * 订阅直播数量状态流，每释放一次 ticker 信号就触发一次数据刷新
     */
    fun observeTicks() {
        // A second collector would double the refreshes per tick.
        if (tickerStarted) return
        tickerStarted = true

        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled.
            LiveRoomNotificationUtils.liveCountState.collect(LiveTickCollector(this@ShopLiveSwitchViewModel))
        }
    }
}
