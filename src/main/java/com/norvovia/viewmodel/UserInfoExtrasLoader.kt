package com.norvovia.viewmodel

import app.live.ui.asTemplateStore
import app.live.ui.findInt
import app.live.ui.getBoolean
import app.live.ui.getString
import app.net.request.MineManager
import com.norvovia.viewmodel.NativeMineViewModel.UserInfoExtras
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Loads the user's counters and site details for the Mine page header: message counts, followed
 * rooms, unread store and assistant messages, the message-centre setting, whether the login is
 * new, the site name and whether the site is a health site. All requests run at once; a failed one
 * gives zero, false or null for its values.
 */
internal object UserInfoExtrasLoader {
    private const val MESSAGE_CENTER_FIELD = 871

    suspend fun load(liveId: String, viewModel: NativeMineViewModel): UserInfoExtras = coroutineScope {
        val legacyCount = async { runCatching { MineManager.getCount(liveId) }.getOrNull()?.takeIf { it.isSuccess }?.dataBean }
        val assistantCount = async { runCatching { MineManager.getUnreadCount() }.getOrNull()?.takeIf { it.isSuccess }?.dataBean }
        val fields = async {
            runCatching { MineManager.getFieldsByIds(liveId, listOf(MESSAGE_CENTER_FIELD)) }.getOrNull()
                ?.takeIf { it.isSuccess }?.dataBean
        }
        // The user's info in this room, asked for the draw centre.
        val userJson = async { runCatching { MineManager.getLiveDraw(liveId) }.getOrNull()?.takeIf { it.isSuccess }?.dataBean }
        val zbType = async { runCatching { MineManager.getZbType(liveId) }.getOrNull()?.takeIf { it.isSuccess }?.dataBean }
        val site = async { runCatching { MineManager.getZbId(liveId) }.getOrNull()?.takeIf { it.isSuccess }?.dataBean }

        val user = userJson.await().asTemplateStore()
        val siteInfo = site.await().asTemplateStore()
        val type = zbType.await()
        UserInfoExtras(
            legacyMessageCount = legacyCount.await() ?: 0,
            liveFocusCount = user.findInt("focusCount", "liveFocusCount", "followCount") ?: 0,
            unreadStoreMessageCount = user.findInt("storeMsgCount", "unreadStoreMessageCount") ?: 0,
            unreadAssistantMessageCount = assistantCount.await() ?: 0,
            messageCenter = viewModel.parseMessageCenter(fields.await()),
            isNewLogin = user.getBoolean("isNewLogin") ?: false,
            siteName = siteInfo.getString("name", "siteName")?.takeIf { it.isNotBlank() },
            isHealth = type.asTemplateStore().getBoolean("isHealth") ?: (viewModel.parseCount(type) == 1),
        )
    }
}
