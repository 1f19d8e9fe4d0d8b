package template

import app.liveroom.notify.LiveRoomNotificationUtils
import appcontext.AppContextHolder
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.utils.TempJsonCacheHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Follows the in-use template shown on the home page: each new template's module JSON is kept in
 * the per-room file cache (TempJsonCacheHelper) of the current room, so the room's modules can be
 * read back without the network.
 */
object InuseTemplateHandler {
    suspend fun handle(bean: InuseTemplateBean?) {
        // Nothing is cached before a template is known, or without a room.
        val tempJson = bean?.tempJson ?: return
        val zbid = LiveRoomNotificationUtils.loadFirstZbid() ?: return
        withContext(Dispatchers.IO) {
            TempJsonCacheHelper.write(AppContextHolder.getContext(), zbid, tempJson)
        }
    }
}
