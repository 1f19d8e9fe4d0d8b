/*
 * Draws one full-width, rounded, tinted button with a fixed centred label and forwards each tap to
 * the caller's lambda; it holds no state.
 */
package app.mine.footer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The StarJoy entry at the foot of the Mine page; a tap goes to [onClick].
 */
@Composable
fun StarJoyAiFooter(onClick: () -> Unit) {
    // Modifier order matters here. The first padding sits outside the tinted, clickable area as a
    // margin. The last padding adds 14dp inside that area, so the added space is tappable too.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .background(Color(0xFFEEF4FF), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "StarJoy AI 智能助手", color = Color(0xFF3389FF), fontSize = 14.sp)
    }
}
