/*
 * Renders menu items as a plain column of tappable rows. It reuses MineMenuIcon and MineMenuBadge
 * from the grid file, so both menu styles draw icons and badges the same way.
 */
package app.mine.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineMenuItemUiModel

/**
 * Menu items as a list, one row each: the icon tinted with [tint], the title, the badge if any,
 * and an arrow; rows are parted by thin lines. A tap goes to [onClick] with the item's destination.
 */
@Composable
fun MineMenuList(
    items: List<MineMenuItemUiModel>,
    tint: Color,
    onClick: (MineDestination) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // A divider goes before every row but the first, so three items give two lines and no line
        // sits at the top or bottom.
        items.forEachIndexed { index, item ->
            if (index > 0) {
                // The 48dp start inset is the 16dp row padding plus the 20dp icon plus the 12dp
                // spacer, so each line begins under the titles.
                HorizontalDivider(
                    modifier = Modifier.padding(start = 48.dp, end = 16.dp),
                    thickness = 0.5.dp,
                    color = Color(0xFFF0F0F0)
                )
            }
            // Clickable is applied before the padding, so the whole padded row is the tap target,
            // not just its content.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClick(item.destination) }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The list prefers lineTopRes over iconRes, the reverse of the grid's order. When
                // both are null, the helper draws a disc with the title's first character.
                MineMenuIcon(iconRes = item.lineTopRes ?: item.iconRes, title = item.title, tint = tint, size = 20)
                Spacer(Modifier.width(12.dp))
                Text(
                    text = item.title,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF202124),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank badge draws nothing, and its 6dp gap is left out with it.
                if (item.badge.isNotBlank()) {
                    MineMenuBadge(text = item.badge)
                    Spacer(Modifier.width(6.dp))
                }
                Text(text = "›", color = Color(0xFFC8C9CC), fontSize = 18.sp)
            }
        }
    }
}
