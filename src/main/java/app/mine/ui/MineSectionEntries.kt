package app.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * The single-entry sections of the Mine page: each is a white card with its title, a short hint and
 * an arrow, and a tap on the card goes to its onClick.
 */

/**
 * The exclusive customer-service entry; a tap asks for the follow-up agent's card. Logged-out
 * users see that the card needs a login.
 */
@Composable
fun CustomerServiceSection(
    title: String,
    isLogin: Boolean,
    onClick: () -> Unit
) {
    MineEntryCard(title = title.ifBlank { "专属客服" }, hint = if (isLogin) "查看名片" else "登录后查看", onClick = onClick)
}

/** The customer-code entry; a tap shows the user's customer code for an agent to scan. */
@Composable
fun CustomerCodeSection(
    title: String,
    onClick: () -> Unit
) {
    MineEntryCard(title = title.ifBlank { "客户码" }, hint = "出示客户码", onClick = onClick)
}

/** The order-authorisation entry; a tap opens its page. */
@Composable
fun OrderAuthSection(
    title: String,
    onClick: () -> Unit
) {
    MineEntryCard(title = title.ifBlank { "订单授权" }, hint = "去查看", onClick = onClick)
}

/** The agent-centre entry; a tap opens the agent centre (through its login when needed). */
@Composable
fun AgentCenterSection(
    title: String,
    onClick: () -> Unit
) {
    MineEntryCard(title = title.ifBlank { "代理中心" }, hint = "进入", onClick = onClick)
}

@Composable
private fun MineEntryCard(
    title: String,
    hint: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color(0xFF202124),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(text = hint, color = Color(0xFF919499), fontSize = 13.sp)
        Spacer(Modifier.width(4.dp))
        Text(text = "›", color = Color(0xFFC8C9CC), fontSize = 18.sp)
    }
}
