/*
 * Builds the home screen's Compose UI in three independent layers: a pull-to-refresh list, a set
 * of flag-driven popups, and a shimmering skeleton placeholder. No state is kept here. Refresh
 * state, list scroll state, every visibility flag and every callback come from the caller and are
 * only passed down. homeListLayer hands its arguments through homeListContent to the template list
 * and to an optional floating follow card. The skeleton is self-contained and runs only on its own
 * infinite transition.
 */
package home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.TempJsonBean
import com.norvovia.components2.AgentBindViewModalComponent
import components.BindAgentIdPopup
import components.FollowInfoCard
import components.QrcodePopup
import com.norvovia.components2.TempJsonListComponent
import components.UserAgentStore
import app.navigation.PrivateDomainTrafficHost

/**
 * Top-level public constant, so any file in package home can read it as plain `tag`.
 */
const val tag = "NativeHomeFragment"

// ═══════════════════════════════════════════════════════════════════════════════════════════════
// Pull-to-refresh list root
// ═══════════════════════════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun homeListLayer(
    list: List<TempJsonBean>,
    tempJson: TempJsonBean?,
    inuseTemplate: InuseTemplateBean?,
    siteInfo: SiteInfoModuleBean?,
    text1: String,
    text2: String,
    showBanner: Boolean,
    isRefreshing: Boolean,
    refreshState: PullToRefreshState,
    listState: LazyListState,
    indicatorColor: Color,
    followInfo: FollowInfoBean?,
    showFloating: Boolean,
    labelA: String, tabIndex: Int, labelB: String, labelC: String, pageSize: Int,
    onRefresh: () -> Unit,
    onAction1: () -> Unit, onAction2: () -> Unit, onAction3: () -> Unit, onAction4: () -> Unit,
    onIndexSelected: (Int) -> Unit,
    generalizeRule: GeneralizeruleBean?,
) {
    // The default indicator is replaced so its colour can be set. The box calls onRefresh when the
    // user pulls far enough, but it only shows the spinner while isRefreshing is true, so the
    // caller has to set that flag and clear it when loading ends.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        state = refreshState,
        indicator = { homeListIndicator(refreshState, isRefreshing, indicatorColor) },
    ) {
        // Arguments are positional, so their order must match homeListContent's parameter list
        // exactly. Many neighbours share a type (String, () -> Unit), so a swap still compiles but
        // sends a label or callback to the wrong slot.
        homeListContent(
            inuseTemplate, list, siteInfo, text1, text2,
            onAction1, onAction2, onAction3,
            showBanner, followInfo, showFloating, onAction4,
            labelA, tabIndex, labelB, labelC, pageSize, onIndexSelected,
            listState, tempJson, generalizeRule,
        )
    }
}

/**
 * Declared on BoxScope because the indicator slot runs in a box scope, which makes Modifier.align
 * available to pin the spinner to the top centre.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxScope.homeListIndicator(
    refreshState: PullToRefreshState,
    isRefreshing: Boolean,
    indicatorColor: Color,
) {
    PullToRefreshDefaults.Indicator(
        state = refreshState,
        isRefreshing = isRefreshing,
        modifier = Modifier.align(Alignment.TopCenter),
        color = indicatorColor,
    )
}

/**
 * Called inside PullToRefreshBox's content, which supplies the BoxScope receiver.
 */
@Composable
private fun BoxScope.homeListContent(
    inuseTemplate: InuseTemplateBean?,
    list: List<TempJsonBean>,
    siteInfo: SiteInfoModuleBean?,
    text1: String,
    text2: String,
    onAction1: () -> Unit, onAction2: () -> Unit, onAction3: () -> Unit, showBanner: Boolean,
    followInfo: FollowInfoBean?,
    showFloating: Boolean,
    onAction4: () -> Unit, labelA: String, tabIndex: Int, labelB: String, labelC: String, pageSize: Int,
    onIndexSelected: (Int) -> Unit,
    listState: LazyListState,
    tempJson: TempJsonBean?,
    generalizeRule: GeneralizeruleBean?,
) {
    // The inner Box fills the space so the follow card can be anchored to its bottom-end corner,
    // and that align resolves against this Box. The card is emitted after the list, so it draws on
    // top. A null template gives an empty title, and showBanner feeds both hasChecked and
    // topBarHasChecked. The no-op lambda is wrapped in remember so the same instance is passed on
    // every recomposition.
    Box(modifier = Modifier.fillMaxSize()) {
        // The top bar's three buttons are onAction1..3; onAction4 is the follow button of the
        // modules. The page background comes from tabIndex (show), labelB (colour), labelC
        // (image) and pageSize (how the image is laid: 0 tiles it).
        TempJsonListComponent(
            title = inuseTemplate?.title ?: "",
            tempJsonList = list,
            siteInfo = siteInfo,
            inuseTemplate = inuseTemplate,
            topicId = labelA,
            onA = onAction1,
            onB = onAction2,
            onC = onAction3,
            followInfo = followInfo,
            hasChecked = showBanner,
            topBarHasChecked = showBanner,
            onCheckClick = onAction4,
            // No-op callback; the value is ignored here
            onRehangLiveNotification = remember { { _: Boolean -> } },
            globalBgShow = tabIndex,
            globalBgColor = labelB,
            globalBgImg = labelC,
            currentPageIndex = pageSize,
            onIndexChange = onIndexSelected,
            listState = listState,
            modifier = Modifier.fillMaxSize(),
        )

        // The card appears only when a tempJson is given. It is inset 10dp from the right edge and
        // 100dp from the bottom.
        if (tempJson != null) {
            // A null siteInfo passes null for both the domain and roleId, and text1 supplies the
            // theme colour.
            FollowInfoCard(
                inuseTemplate = inuseTemplate,
                data = tempJson.data,
                dimain = siteInfo?.httpsDomainUrl,
                roleId = siteInfo?.roleId,
                themeColor = text1,
                folloverule = generalizeRule,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 10.dp, bottom = 100.dp),
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════════════════════════════════════
// Overlay layer — conditionally shown dialogs above the home page
// ═══════════════════════════════════════════════════════════════════════════════════════════════

@Composable
fun homeOverlayLayer(
    showAgentBind: Boolean,
    data: DataBean?,
    showUserAgentStore: Boolean,
    showBindAgentId: Boolean,
    onAgentBindConfirm: () -> Unit,
    onAgentBindDismiss: () -> Unit,
    onUserStoreAction1: () -> Unit,
    onUserStoreAction2: () -> Unit,
    onUserStoreAction3: () -> Unit,
    onBindIdSubmit: (String) -> Unit,
    onBindIdDismiss: () -> Unit,
) {
    // Each flag is checked on its own, so several popups can be composed in the same pass. They
    // are emitted in this order.
    if (showAgentBind) {
        // data is forwarded even when it is null.
        AgentBindViewModalComponent(
            bean = data,
            onPrimary = onAgentBindConfirm,
            onSecondary = onAgentBindDismiss,
        )
    }

    // The sheet's parameter order differs from the caller's numbering: onCancel takes action 3,
    // onConfirm takes action 2 and onSubmitAgentId takes action 1.
    if (showUserAgentStore) {
        // onUserStoreAction1 asks for the agent id, 2 scans the agent code, 3 closes the sheet.
        UserAgentStore(
            onCancel = onUserStoreAction3,
            onConfirm = onUserStoreAction2,
            onSubmitAgentId = onUserStoreAction1,
        )
    }

    // onBindIdSubmit receives the string entered in the popup.
    if (showBindAgentId) {
        BindAgentIdPopup(
            onSubmit = onBindIdSubmit,
            onDismiss = onBindIdDismiss,
        )
    }

    // These two are composed on every pass and take no arguments from this layer, so none of the
    // flags above controls whether they show anything.
    PrivateDomainTrafficHost()
    QrcodePopup()
}

// ═══════════════════════════════════════════════════════════════════════════════════════════════
// Skeleton placeholder with shimmer
// ═══════════════════════════════════════════════════════════════════════════════════════════════

@Composable
fun homeSkeletonContent(label: String) {
    // Page background colour, with a slightly darker grey for the placeholder blocks below.
    val skeletonBg = Color(0xFFF5F6FA)
    val skeletonBlock = Color(0xFFE8E9EF)
    // The transition keeps running for as long as the skeleton stays in the composition, and stops
    // when it leaves.
    val shimmerTransition = rememberInfiniteTransition(label = "shimmer")
    // Progress sweeps from -1 to 2 over 1500 ms and then jumps back. The band's centre sits at
    // progress × width and its half-width is 0.25 × width, so it is visible only while progress is
    // between -0.25 and 1.25. That is 1.5 of the 3 units, or about 750 ms of each cycle, which
    // leaves a pause between sweeps.
    val shimmerProgress by shimmerTransition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmerOffset",
    )

    // drawWithContent comes after padding, so its size is the inner area and the shimmer skips the
    // 16dp side margins.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(skeletonBg)
            .padding(horizontal = 16.dp)
            .drawWithContent {
                // Content is drawn first so the highlight paints over the blocks. Drawing it
                // second would hide the shimmer under them.
                drawContent()
                // The band is half the column's width.
                val shimmerWidth = size.width * 0.5f
                // Both points have y = 0, so the gradient runs horizontally. For example, with
                // width 1000 and progress 0.5 it spans x 250 to 750, centred on 500. Outside that
                // span the clamped transparent ends leave the content unchanged.
                val brush = Brush.linearGradient(
                    colors = listOf(Color.Transparent, Color.White.copy(alpha = 0.35f), Color.Transparent),
                    start = Offset(shimmerProgress * size.width - shimmerWidth / 2, 0f),
                    end = Offset(shimmerProgress * size.width + shimmerWidth / 2, 0f),
                )
                // The rect covers the whole inner area, but only the band has any visible alpha.
                drawRect(brush = brush)
            },
    ) {
        // The blocks roughly follow the page layout: a top gap, an avatar row, a pill, a banner,
        // an icon row and three card sections.
        Spacer(Modifier.height(48.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // 40dp circle with two text-line bars beside it.
            Box(Modifier.size(40.dp).clip(CircleShape).background(skeletonBlock))
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text bars all the width left after the avatar and spacer.
            Column(Modifier.weight(1f)) {
                Box(Modifier.fillMaxWidth(0.6f).height(14.dp).clip(RoundedCornerShape(4.dp)).background(skeletonBlock))
                Spacer(Modifier.height(8.dp))
                Box(Modifier.fillMaxWidth(0.35f).height(12.dp).clip(RoundedCornerShape(4.dp)).background(skeletonBlock))
            }
        }
        Spacer(Modifier.height(20.dp))
        // A corner radius of 22dp is half of the 44dp height, so the ends are fully rounded like a
        // pill.
        Box(Modifier.fillMaxWidth().height(44.dp).clip(RoundedCornerShape(22.dp)).background(skeletonBlock))
        Spacer(Modifier.height(16.dp))
        // Tall banner-sized block.
        Box(Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(10.dp)).background(skeletonBlock))
        Spacer(Modifier.height(16.dp))
        // Four icon-and-caption pairs with equal space around each.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            repeat(4) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(skeletonBlock))
                    Spacer(Modifier.height(6.dp))
                    Box(Modifier.width(36.dp).height(10.dp).clip(RoundedCornerShape(3.dp)).background(skeletonBlock))
                }
            }
        }
        Spacer(Modifier.height(20.dp))
        // Three repeated sections, each with a title row and a row of cards.
        repeat(3) {
            Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.width(80.dp).height(16.dp).clip(RoundedCornerShape(4.dp)).background(skeletonBlock))
                    // The weighted spacer pushes the short right-hand bar to the row's far end.
                    Spacer(Modifier.weight(1f))
                    Box(Modifier.width(48.dp).height(12.dp).clip(RoundedCornerShape(3.dp)).background(skeletonBlock))
                }
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    repeat(3) {
                        // Each card takes an equal third of the width left after the two 12dp
                        // gaps.
                        Box(Modifier.weight(1f).height(100.dp).clip(RoundedCornerShape(8.dp)).background(skeletonBlock))
                    }
                }
            }
        }
    }
}
