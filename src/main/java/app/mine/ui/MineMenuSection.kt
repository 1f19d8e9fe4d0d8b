package app.mine.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.liveroom.notify.VzanSPUtils
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MinePageSectionUiModel

/**
 * The Mine page's menu sections, drawn by [MineMenuSectionComponent]: [onProfileClick] answers the
 * customer-service section, [onSupportClick] the customer-code section, [onMenuItemClick] the menu
 * items and [onLogoutClick] the agent-centre section. While the customer-service card loads
 * ([isServiceLoading]) a thin progress bar shows above the sections.
 */
@Composable
fun MineMenuSection(
    menuSections: List<MinePageSectionUiModel>,
    themeColorHex: String,
    isServiceLoading: Boolean,
    onProfileClick: () -> Unit,
    onSupportClick: () -> Unit,
    onMenuItemClick: (MineDestination) -> Unit,
    onLogoutClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        if (isServiceLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        MineMenuSectionComponent(
            sections = menuSections,
            themeColor = themeColorHex,
            isLogin = !VzanSPUtils.getToken().isNullOrBlank(),
            onCustomerServiceClick = onProfileClick,
            onCustomerCodeClick = onSupportClick,
            onDestinationClick = onMenuItemClick,
            onAgentCenterClick = onLogoutClick,
        )
    }
}
