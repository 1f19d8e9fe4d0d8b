/*
 * Shows the popup that matches the controller's current state. The close callbacks of both popups
 * call resetState, which returns the state to idle so the popup disappears on the next
 * recomposition.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import com.norvovia.components2.AgentCardPopupComponents
import com.norvovia.components2.PrivateDomainTrafficPopup

@Composable
fun PrivateDomainTrafficHost() {
    // collectAsState recomposes this host whenever the controller publishes a new state.
    val state by PrivateDomainTrafficController.uiState.collectAsState()
    when (val currentState = state) {
        // The idle state draws nothing.
        PrivateDomainTrafficState.IdleState -> Unit
        is PrivateDomainTrafficState.ShowAgentCard -> AgentCardPopupComponents.AgentCardPopup(
            setting = currentState.setting,
            onClose = { PrivateDomainTrafficController.resetState() }
        )
        is PrivateDomainTrafficState.ShowPrivateDomainTraffic -> PrivateDomainTrafficPopup.show(
            bean = currentState.setting,
            onDismiss = { PrivateDomainTrafficController.resetState() }
        )
    }
}
