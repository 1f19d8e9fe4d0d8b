package common

import app.liveroom.notify.LiveRoomNotificationUtils
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop

/**
 * The configuration of the selected site (live room), read from the room state that
 * LiveRoomNotificationUtils keeps.
 */
object SiteConfig {

    /** The selected site's id, the key the site's settings and caches are stored under. */
    fun accountKey(): String? = LiveRoomNotificationUtils.loadFirstZbid()

    /** The site's bottom navigation setting; null until one is loaded. */
    fun bottomNaviGaSetting(): StateFlow<BottomNaviGaSettingBean?> = LiveRoomNotificationUtils.bottomNaviState

    /** Emits each time the site's configuration has been stored anew (not the value at collection). */
    fun configUpdates(): Flow<Long> = LiveRoomNotificationUtils.liveCountState.drop(1)

    /** Emits each time another site is selected (not the site selected at collection). */
    fun siteUpdates(): Flow<String?> = LiveRoomNotificationUtils.zbidState.drop(1)
}
