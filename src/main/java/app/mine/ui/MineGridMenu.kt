package app.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineMenuItemUiModel

private const val GRID_COLUMNS = 4

/**
 * Menu items as a grid of four per row: the icon tinted with [crownButtonColor] (or, without an
 * icon, a disc of that colour with the title's first character), the title below in at most two
 * lines, and the badge, if any, over the icon's top-right corner. A tap goes to [onMenuClick] with
 * the item's destination.
 */
@Composable
fun MineGridMenu(
    items: List<MineMenuItemUiModel>,
    crownButtonColor: Color,
    onMenuClick: (MineDestination) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items.chunked(GRID_COLUMNS).forEach { rowItems ->
            Row(modifier = Modifier.fillMaxWidth()) {
                rowItems.forEach { item ->
                    MineGridMenuItem(
                        item = item,
                        tint = crownButtonColor,
                        onClick = { onMenuClick(item.destination) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // A short last row keeps the column width of the full rows.
                repeat(GRID_COLUMNS - rowItems.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun MineGridMenuItem(
    item: MineMenuItemUiModel,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box {
            MineMenuIcon(iconRes = item.iconRes ?: item.lineTopRes, title = item.title, tint = tint, size = 28)
            if (item.badge.isNotBlank()) {
                MineMenuBadge(
                    text = item.badge,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 12.dp, y = (-6).dp)
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = item.title,
            modifier = Modifier.padding(horizontal = 2.dp),
            color = Color(0xFF202124),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * A menu icon [size] dp square: the drawable tinted with [tint], or without one a disc of [tint]
 * holding the first character of [title].
 */
@Composable
internal fun MineMenuIcon(iconRes: Int?, title: String, tint: Color, size: Int) {
    if (iconRes != null) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = title,
            modifier = Modifier.size(size.dp),
            colorFilter = ColorFilter.tint(tint)
        )
    } else {
        Box(
            modifier = Modifier
                .size(size.dp)
                .background(tint, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(text = title.take(1), color = Color.White, fontSize = (size / 2).sp)
        }
    }
}

/** A small red pill with the badge text ("NEW", "99+"...). */
@Composable
internal fun MineMenuBadge(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier
            .background(Color(0xFFFF4D4F), RoundedCornerShape(8.dp))
            .padding(horizontal = 5.dp, vertical = 1.dp),
        color = Color.White,
        fontSize = 10.sp,
        maxLines = 1
    )
}
