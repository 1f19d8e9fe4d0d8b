package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norvovia.components2.AgentCardPopupComponents
import com.norvovia.components2.PrivateDomainTrafficComponents

@Composable
fun PrivateDomainTrafficHost() {
    // Collection pauses while the lifecycle is below STARTED, so the popup follows the screen's
    // visibility.
    val state by PrivateDomainTrafficController.uiState.collectAsStateWithLifecycle()
    // The copy into a local val allows smart casting, which a delegated property does not.
    when (val currentState = state) {
        PrivateDomainTrafficState.IdleState -> Unit
        is PrivateDomainTrafficState.ShowAgentCard -> AgentCardPopupComponents.AgentCardPopup(
            setting = currentState.setting,
            onClose = { PrivateDomainTrafficController.resetState() }
        )
        is PrivateDomainTrafficState.ShowPrivateDomainTraffic -> PrivateDomainTrafficComponents.PrivateDomainTrafficPopup(
            setting = currentState.setting,
            onClose = { PrivateDomainTrafficController.resetState() }
        )
    }
}
