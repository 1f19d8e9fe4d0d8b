package com.norvovia.components.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import com.vellevik.lib_base.bean.MessageEvent

/** EventBus code that asks the home and Mine pages to reload. */
private const val EVENT_REFRESH_HOME = 655379

/**
 * Quick switch between the live rooms the user has visited: one chip per room, the current one
 * highlighted. Tapping another room makes it the current room and asks the pages to reload. With
 * fewer than two rooms there is nothing to switch and nothing is shown.
 */
@Composable
fun MineQuickSwitchComponent(modifier: Modifier = Modifier) {
    val rooms = remember { LiveRoomNotificationUtils.getLiveList().filter { !it.id.isNullOrBlank() } }
    if (rooms.size < 2) return
    val currentId by LiveRoomNotificationUtils.zbIdFlow().collectAsState()
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        rooms.forEach { room ->
            val selected = room.id == currentId
            Text(
                text = room.name.orEmpty().ifBlank { room.id.orEmpty() },
                modifier = Modifier
                    .background(if (selected) Color(0xFF3389FF) else Color.White, RoundedCornerShape(14.dp))
                    .clickable(enabled = !selected) {
                        LiveRoomNotificationUtils.selectZbid(room.id)
                        EventBus.post(MessageEvent<Any?>(EVENT_REFRESH_HOME, null))
                    }
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                color = if (selected) Color.White else Color(0xFF202124),
                fontSize = 13.sp
            )
        }
    }
}
