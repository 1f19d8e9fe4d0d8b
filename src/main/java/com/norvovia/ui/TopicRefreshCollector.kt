/*
 * On each live-resume emission, refreshes the current live room's status once the view model's
 * refresh interval has passed since the stored subscription time. The new time is recorded before
 * the refresh; with no current zbId nothing happens, and exceptions are swallowed.
 */
package com.norvovia.ui

import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import kotlinx.coroutines.flow.FlowCollector

class TopicRefreshCollector(private val activity: HomeActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        checkTopicRefreshInterval(value)
    }

    private fun checkTopicRefreshInterval(liveResume: Boolean?) {
        //定期刷新直播状态
        try {
            val currentLiveId = LiveRoomNotificationUtils.getCurrentZbId()
            if (currentLiveId != null) {
                val currentTime = System.currentTimeMillis()
                val lastSubscriptionTime =
                    UserSession.getLiveSubscriptionTime(currentLiveId)
                val randomInterval = activity.viewModel.getRefreshInterval()
                // Example: an interval of 60000 with a stored time of 100000 skips the refresh at
                // 150000 and refreshes at 170000.
                if (currentTime - lastSubscriptionTime >= randomInterval) {
                    UserSession.setLiveSubscriptionTime(currentLiveId, System.currentTimeMillis())
                    activity.viewModel.refreshLiveStatus(activity)
                }
            }
        } catch (e: Exception) {
        }
    }
}
