package com.norvovia.components2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.norvovia.bean.MineCustomerServiceCardUiModel

/**
 * The exclusive customer-service card of the Mine page over a dimmed page. A tap outside the card
 * and the card's own action both go to [onClick], which closes it.
 */
@Composable
fun AgentCardPopup(
    agentCard: MineCustomerServiceCardUiModel,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Box(modifier = Modifier.padding(horizontal = 24.dp)) {
            AgentCardPopupComponents.ServiceCard(card = agentCard, onClick = onClick)
        }
    }
}
