/*
 * Draws a full-screen dimmed overlay holding a white card whose body is one of three exclusive
 * states. It keeps no state of its own: the caller sets isLoading, supplies the records and hides
 * the overlay when onClick fires.
 */
package app.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.bean.MineMemberRecordUiModel

/**
 * The membership payment records over a dimmed page: a spinner while [isLoading], then the records
 * (time, amount, pay mode) or a note that there are none. A tap goes to [onClick], which closes it.
 */
@Composable
fun MemberRecordsSection(
    records: List<MineMemberRecordUiModel>,
    isLoading: Boolean,
    onClick: () -> Unit
) {
    // The scrim is the only clickable element, so a tap anywhere reaches onClick, including a tap
    // inside the white card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Padding before the background leaves a 24dp side margin outside the card, and the
        // padding after it gives 16dp inside.
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(text = "入会记录", color = Color(0xFF202124), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Branch order picks the state: loading hides any records already held, and the empty
            // note shows only once loading is false.
            when {
                isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                records.isEmpty() -> Text(text = "暂无入会记录", color = Color(0xFF80868B), fontSize = 13.sp)
                else -> LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // Rows follow the records' list order. The list is capped at 360dp, so a
                    // longer history scrolls within the card instead of stretching it.
                    items(records) { record ->
                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp)) {
                            /**
                             * Weight 1 gives the time and pay mode all the width left after the
                             * amount, which pushes the amount to the right edge.
                             */
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = record.payTime, color = Color(0xFF202124), fontSize = 13.sp)
                                Text(text = record.payModeText, color = Color(0xFF80868B), fontSize = 12.sp)
                            }
                            /**
                             * The yuan sign is prepended here, so payAmountText is shown after it
                             * unchanged.
                             */
                            Text(text = "¥${record.payAmountText}", color = Color(0xFF202124), fontSize = 14.sp)
                        }
                    }
                }
            }
        }
    }
}
