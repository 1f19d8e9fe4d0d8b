/*
 * Builds the menu area of the "mine" page as one vertical column of section cards, choosing a
 * composable for each section model by its runtime type. The theme colour string is parsed into a
 * Color once per distinct value and used as the icon tint for generic menu sections. Each section
 * kind gets its own click callback, except order-auth sections, which send their stored
 * destination through the shared destination callback. Generic sections draw a white rounded card
 * with an optional title, then a grid or a list of items.
 */
package app.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.bean.MineAfterSalePhoneSectionUiModel
import com.norvovia.bean.MineAgentCenterSectionUiModel
import com.norvovia.bean.MineCustomerCodeSectionUiModel
import com.norvovia.bean.MineCustomerServiceSectionUiModel
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineMenuLayout
import com.norvovia.bean.MineMenuSectionUiModel
import com.norvovia.bean.MineOrderAuthSectionUiModel
import com.norvovia.bean.MinePageSectionUiModel
import com.norvovia.utils.ColorUtils

// Used when themeColor cannot be parsed.
private val fallbackColor = Color(0xFF3389FF)

/**
 * onAgentCenterClick defaults to a no-op, so callers that never show an agent-center section can
 * leave it out.
 */
@Composable
fun MineMenuSectionComponent(
    sections: List<MinePageSectionUiModel>,
    themeColor: String,
    isLogin: Boolean,
    onCustomerServiceClick: () -> Unit,
    onCustomerCodeClick: () -> Unit,
    onDestinationClick: (MineDestination) -> Unit,
    onAgentCenterClick: () -> Unit = { },
    modifier: Modifier = Modifier
) {
    // Keyed on themeColor, so the string is parsed again only when it changes, not on every
    // recomposition.
    val resolvedColor = remember(themeColor) { ColorUtils.parseColor(themeColor, fallbackColor) }

    // Sections are inset 12dp from both sides and separated by 12dp gaps.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // key ties each section's composition state to its id rather than its position, so
        // reordering sections keeps each one's state with it.
        sections.forEach { section ->
            key(section.id) {
                // A section matching none of these types draws nothing.
                when (section) {
                    is MineMenuSectionUiModel                -> GenericMenuSection(section, resolvedColor, onDestinationClick)
                    is MineCustomerServiceSectionUiModel     -> CustomerServiceSection(section.title, isLogin, onCustomerServiceClick)
                    is MineCustomerCodeSectionUiModel        -> CustomerCodeSection(section.title, onCustomerCodeClick)
                    is MineOrderAuthSectionUiModel           -> OrderAuthSection(section.title) { onDestinationClick(section.destination) }
                    is MineAgentCenterSectionUiModel        -> AgentCenterSection(section.title, onAgentCenterClick)
                    is MineAfterSalePhoneSectionUiModel      -> MineAfterSalePhoneComponent(section)
                }
            }
        }
    }
}

@Composable
fun GenericMenuSection(
    section: MineMenuSectionUiModel,
    iconTintColor: Color,
    onDestinationClick: (MineDestination) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A title that is empty or only whitespace drops both the text and its 12dp spacer, so
        // items start right below the card's 14dp top padding.
        if (section.title.isNotBlank()) {
            Text(
                text = section.title,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Color(0xFF202124),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(12.dp))
        }

        // Both layouts get the same items, tint and callback and differ only in arrangement.
        when (section.layout) {
            MineMenuLayout.GRID  -> MineGridMenu(section.items, iconTintColor, onDestinationClick)
            MineMenuLayout.LIST  -> MineMenuList(section.items, iconTintColor, onDestinationClick)
        }
    }
}
