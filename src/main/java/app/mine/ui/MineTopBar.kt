package app.mine.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.utils.IntentUtils

/**
 * The Mine page's title bar: [title] in the middle and, on the right, the actions the flags turn
 * on. Settings opens the software settings. The bar has no callback for scan and messages (the
 * page opens them from its menus), so those two are shown as labels only.
 */
@Composable
fun MineTopBar(
    title: String,
    showNotification: Boolean,
    showSettings: Boolean,
    showScan: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Box(modifier = modifier.height(48.dp)) {
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = Color(0xFF202124),
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (showScan) TopBarAction("扫一扫")
            if (showNotification) TopBarAction("消息")
            if (showSettings) {
                TopBarAction("设置") { IntentUtils.startSoftwareSettingsActivity(context) }
            }
        }
    }
}

@Composable
private fun TopBarAction(label: String, onClick: (() -> Unit)? = null) {
    val base = Modifier.padding(horizontal = 6.dp, vertical = 4.dp)
    Text(
        text = label,
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick).then(base) else base,
        color = Color(0xFF5F6368),
        fontSize = 13.sp
    )
}
