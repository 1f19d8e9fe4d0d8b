/*
 * Draws the store-binding card as one white, rounded column whose content depends only on
 * model.hasBindStore. A header row pairs the title with a refresh link that only calls
 * onRefreshClick, so reloading is left to the caller. Below it come the bound store's address and
 * phone, or a single scan hint when no store is bound.
 */
package app.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.bean.MineStoreBindCardUiModel

/**
 * The store the user is bound to (name, address, phone), or a note that none is bound yet. The
 * refresh link reloads the page, for example after binding a store by scanning its code.
 */
@Composable
fun StoreBindCard(
    model: MineStoreBindCardUiModel,
    onRefreshClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The background is applied before the padding, so the 16dp inset sits inside the white card;
    // spacedBy adds 4dp only between rows that are actually emitted.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // When bound with a blank name (for example " "), ifBlank swaps in the generic bound
            // label. weight(1f) gives the title all leftover width, which pushes the refresh link
            // to the right edge.
            Text(
                text = if (model.hasBindStore) model.store.name.ifBlank { "已绑定门店" } else "暂未绑定门店",
                modifier = Modifier.weight(1f),
                color = Color(0xFF202124),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            // clickable comes before padding, so the 4dp padding is part of the tap area.
            Text(
                text = "刷新",
                modifier = Modifier
                    .clickable(onClick = onRefreshClick)
                    .padding(4.dp),
                color = Color(0xFF3389FF),
                fontSize = 13.sp
            )
        }
        // The store's fields are read only when a store is bound.
        if (model.hasBindStore) {
            // Blank fields are skipped, so an empty address or phone never leaves an empty grey
            // row or an extra gap.
            if (model.store.address.isNotBlank()) Text(text = model.store.address, color = Color(0xFF80868B), fontSize = 12.sp)
            if (model.store.phone.isNotBlank()) Text(text = "电话：${model.store.phone}", color = Color(0xFF80868B), fontSize = 12.sp)
        } else {
            // This hint is the only detail row in the unbound state.
            Text(text = "扫描门店二维码即可绑定", color = Color(0xFF80868B), fontSize = 12.sp)
        }
    }
}
