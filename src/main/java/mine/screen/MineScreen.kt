/*
 * Renders the personal-centre screen from a MineUiState and turns each user action handled here
 * into a MineIntent passed to the single onIntent callback. The only state it keeps itself is the
 * pull-to-refresh state. A top bar and a quick-switch row stay fixed above a weighted box. A when
 * picks that box's content: a full-screen spinner, a full-screen error with retry, or the loaded
 * content. The loaded content is a lazy list of optional sections, with popups stacked after it
 * inside the refresh box.
 */
package mine.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.live.ui.MineUiState
import app.mine.footer.StarJoyAiFooter
import app.mine.ui.MineTopBar
import com.norvovia.components.mine.MineQuickSwitchComponent
import com.norvovia.components2.AgentCardPopup
import com.norvovia.utils.ColorUtils
import com.norvovia.viewmodel.MineIntent
import app.mine.ui.CustomerCodeCard
import app.mine.ui.MemberRecordsSection
import app.mine.ui.MineMenuSection
import app.mine.ui.MineUserInfo
import app.mine.ui.StoreBindCard

/**
 * The opt-in is required because the Material3 pull-to-refresh APIs used below are marked
 * experimental. The screen only reads uiState and emits intents, so all data changes come back in
 * as a new uiState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineScreen(
    uiState: MineUiState,
    onIntent: (MineIntent) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F9FB)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MineTopBar(
            title = "个人中心",
            showNotification = true,
            showSettings = true,
            showScan = true,
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
        )
        MineQuickSwitchComponent(modifier = Modifier.fillMaxWidth())
        // weight(1f) gives this box all the height left after the top bar and quick-switch row, so
        // the list scrolls inside it and never under them.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order matters. The spinner and error screens appear only while there is no
            // overview yet. For example, isLoading = true with an overview present falls through
            // to the third branch, so the old content stays visible. If isLoading is false,
            // errorMessage is null and overview is null, no branch matches and the box is empty.
            when {
                uiState.isLoading && uiState.overview == null -> MineLoadingContent()
                uiState.errorMessage != null && uiState.overview == null -> {
                    MineErrorContent(
                        message = uiState.errorMessage,
                        onRetry = { onIntent(MineIntent.Retry) }
                    )
                }

                uiState.overview != null -> {
                    val overviewModel = uiState.overview
                    // If the overview's theme colour cannot be parsed, the same blue as the
                    // loading spinner is used. Only the refresh indicator uses this parsed colour;
                    // the menu section gets the raw hex string.
                    val themeColor = ColorUtils.parseColor(overviewModel.themeColor, Color(0xFF3389FF))
                    // The refresh state is remembered inside this branch, so it starts fresh
                    // whenever the screen falls back to loading or error and then returns here.
                    val pullToRefreshState = rememberPullToRefreshState()
                    // The refresh indicator follows uiState.isRefreshing only. onRefresh just
                    // sends an intent, so the spinner stays until the state reports that
                    // refreshing is over.
                    PullToRefreshBox(
                        isRefreshing = uiState.isRefreshing,
                        onRefresh = { onIntent(MineIntent.Refresh) },
                        modifier = Modifier.fillMaxSize(),
                        state = pullToRefreshState,
                        indicator = {
                            PullToRefreshDefaults.Indicator(
                                state = pullToRefreshState,
                                isRefreshing = uiState.isRefreshing,
                                modifier = Modifier.align(Alignment.TopCenter),
                                color = themeColor
                            )
                        }
                    ) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Fixed item keys let the list keep each section's item state when
                            // optional sections before or after it appear or disappear.
                            item(key = "mine_user_info") {
                                MineUserInfo(
                                    model = overviewModel,
                                    onDestinationClick = { destination ->
                                        onIntent(MineIntent.DestinationClick(destination))
                                    },
                                    onProfileClick = { onIntent(MineIntent.OpenProfile) },
                                    onOrdersClick = { onIntent(MineIntent.OpenOrders) },
                                    onAccountClick = { onIntent(MineIntent.AccountClick) }
                                )
                            }

                            // Copying into a local val lets the null check smart-cast it for use
                            // inside the item lambda.
                            val storeBindCardData = overviewModel.storeBindCard
                            if (storeBindCardData != null) {
                                item(key = "mine_store_bind_card") {
                                    StoreBindCard(
                                        model = storeBindCardData,
                                        onRefreshClick = { onIntent(MineIntent.Refresh) },
                                        modifier = Modifier.padding(horizontal = 16.dp)
                                    )
                                }
                            }

                            // All menu sections are one list item. Support clicks send
                            // AccountClick, the same intent as the account action in the user info
                            // header. The profile action here sends MenuProfile, not OpenProfile.
                            if (uiState.menuSections.isNotEmpty()) {
                                item(key = "mine_menu_sections") {
                                    MineMenuSection(
                                        menuSections = uiState.menuSections,
                                        themeColorHex = overviewModel.themeColor,
                                        isServiceLoading = uiState.isCustomerServiceLoading,
                                        onProfileClick = { onIntent(MineIntent.MenuProfile) },
                                        onSupportClick = { onIntent(MineIntent.AccountClick) },
                                        onMenuItemClick = { destination -> onIntent(MineIntent.DestinationClick(destination)) },
                                        onLogoutClick = { onIntent(MineIntent.Logout) },
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                            }

                            // Exactly one of the footer or the 28dp spacer ends the list, so there
                            // is always some bottom padding or footer content.
                            if (uiState.starJoyDestination != null) {
                                item(key = "mine_starjoy_footer") {
                                    StarJoyAiFooter(
                                        onClick = { onIntent(MineIntent.DestinationClick(uiState.starJoyDestination)) }
                                    )
                                }
                            } else {
                                item(key = "bottom_spacer") { Spacer(modifier = Modifier.height(28.dp)) }
                            }
                        }

                        // Overlays drawn above the list inside the refresh box
                        if (uiState.showCustomerCode) {
                            CustomerCodeCard(imageUrl = overviewModel.customerCodeUrl, onClick = { onIntent(MineIntent.CustomerCodeClick) })
                        }

                        // A local copy allows the smart cast to a non-null card for
                        // AgentCardPopup.
                        val customerServiceCardData = uiState.customerServiceCard
                        if (customerServiceCardData != null) {
                            AgentCardPopup(
                                agentCard = customerServiceCardData,
                                onClick = { onIntent(MineIntent.CustomerServiceClick) },
                            )
                        }

                        // The loading flag is passed down, so this section appears as soon as
                        // showMemberRecord is true, even before the records arrive.
                        if (uiState.showMemberRecord) {
                            MemberRecordsSection(
                                records = uiState.memberRecords,
                                isLoading = uiState.isMemberRecordLoading,
                                onClick = { onIntent(MineIntent.MemberRecordClick) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A centred spinner and caption, shown only while the first overview has not yet loaded.
 */
@Composable
private fun MineLoadingContent() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = Color(0xFF3389FF))
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = "正在加载个人中心", color = Color(0xFF80868B), fontSize = 13.sp)
    }
}

/**
 * A centred title, the given error message and a retry button. The caller wires the button to
 * MineIntent.Retry, so a retry goes back through the same intent flow.
 */
@Composable
private fun MineErrorContent(
    message: String,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 36.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "加载失败", color = Color(0xFF202124), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        // The message is shown exactly as given in uiState, with no formatting or fallback text.
        Text(text = message, color = Color(0xFF80868B), fontSize = 13.sp)
        Spacer(modifier = Modifier.height(18.dp))
        Button(onClick = onRetry) {
            Text(text = "重试")
        }
    }
}
