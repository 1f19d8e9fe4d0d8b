/*
 * Renders a list of template beans as one vertically scrolling page and picks between two layouts.
 * When the first laid-out item is type "33" and no fixed item exists, it uses an immersive layout:
 * the content scrolls under an overlaid top bar whose colours blend with scroll progress.
 * Otherwise it uses a plain column with a white top bar above the body. Both layouts share one
 * ScrollState and a set of position states. The body, the sticky nav and the fixed item report
 * their positions through onGloballyPositioned, and a snapshotFlow uses them to decide when to
 * overlay a copy of the sticky nav. The page background is drawn by pageBackground, which either
 * fills a colour or loads an image through Coil and draws it tiled or once.
 */
package com.norvovia.components2

import android.app.Activity
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.BitmapImage
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.TempJsonBean
import com.norvovia.components.ComCombinationComponent
import com.norvovia.components.DecorationViewComponent
import com.norvovia.utils.ColorUtils
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按 type 渲染模板 JSON 组件列表。
 *
 * 首项为 type 1 且 scrollStyle 为 fixed 时固定显示在顶部；
 * 首项为 type 33 时使用随滚动渐变的沉浸式顶栏；
 * type 20 且 scrollStyle 为 sticky 的导航滚动到顶部后显示悬浮导航。
 */
@Composable
fun TempJsonListComponent(
    title: String? = null,
    tempJsonList: List<TempJsonBean>,
    siteInfo: SiteInfoModuleBean? = null,
    inuseTemplate: InuseTemplateBean? = null,
    topicId: String? = null,
    siteDomain: String? = null,
    onLiveNotificationClick: () -> Unit = {},
    showTopBar: Boolean = true,
    loginEnable: Boolean = false,
    topicIsAutoLive: Boolean = true,
    topBarHasChecked: Boolean = true,
    onA: () -> Unit = {},
    onB: () -> Unit = {},
    onC: () -> Unit = {},
    isLiveNotification: Boolean = false,
    followInfo: FollowInfoBean? = null,
    hasChecked: Boolean = false,
    onCheckClick: () -> Unit = {},
    onRehangLiveNotification: (Boolean) -> Unit = {},
    navigatePosition: String? = null,
    globalBgShow: Int = 0,
    globalBgColor: String = "",
    globalBgImg: String = "",
    currentPageIndex: Int = 0,
    onIndexChange: (Int) -> Unit = {},
    listState: LazyListState? = null,
    modifier: Modifier = Modifier
) {
    // Only the first item can become the fixed component, and it needs both type "1" and a "fixed"
    // scrollStyle. Null data gives a null scrollStyle, so such an item is not fixed.
    val fixedPosComponent = tempJsonList.firstOrNull()?.takeIf {
        it.type == "1" && it.data?.pos?.scrollStyle == "fixed"
    }
    // The fixed item is dropped here because each branch draws it separately as an overlay outside
    // the scrolling content. Without the drop it would appear twice.
    val layoutComponents = if (fixedPosComponent != null) tempJsonList.drop(1) else tempJsonList
    // Only the first sticky type "20" nav is tracked and overlaid when stuck. Later sticky navs
    // still render inside the content.
    val scrollNavigationType20 = layoutComponents.firstOrNull {
        it.type == "20" && it.data?.nav?.scrollStyle == "sticky"
    }
    // The margin defaults to 12 when there is no sticky nav or no value, and negative values are
    // clamped, so a marginTop of -5 becomes 0.
    val effectiveNavMarginTop = (scrollNavigationType20?.data?.component?.marginTop ?: 12).coerceAtLeast(0)
    val effectiveNavPaddingHorizontal = (scrollNavigationType20?.data?.component?.paddingH ?: 0).coerceAtLeast(0)
    // This is true only when no fixed item exists. In that case layoutComponents is the whole
    // list, so the check is made on the original first item.
    val hasImmersiveHeadCard = layoutComponents.firstOrNull()?.type == "33" && fixedPosComponent == null
    // The colour is read from the first laid-out item whatever its type, and only ImmersiveTopBar
    // uses it.
    val headCardSearchIconColor = layoutComponents.firstOrNull()?.data?.searchIconColor

    val scrollNavigationModifier = modifier

    // The same ScrollState serves whichever branch is shown, and its value drives
    // scrollObserveProgress.
    val topBarScrollState = rememberScrollState()

    val density = LocalDensity.current
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // The header is the status-bar inset plus 58dp. For example, a 24dp inset gives 82dp.
    val headerHeight = statusBarHeight + 58.dp
    // This holds the measured height of the fixed PosComponent in the non-immersive branch, and
    // the Spacer reserves that much room. It is 0dp until the first measurement.
    var headerTopOffset by remember { mutableStateOf(0.dp) }
    // Float.MAX_VALUE means "not positioned yet". The stuck check returns false until both this
    // value and bodyTopOffset are set.
    var navTopOffset by remember { mutableFloatStateOf(Float.MAX_VALUE) }
    var navBlockHeight by remember { mutableIntStateOf(0) }
    var bodyTopOffset by remember { mutableFloatStateOf(Float.MAX_VALUE) }
    var navHiddenByMarginAndPadding by remember { mutableStateOf(false) }
    // Margin plus horizontal padding is converted to pixels. With margin 12, paddingH 0 and
    // density 3, this gives 36px.
    val scrollNavigationEffectiveTopOffsetPx = with(density) { (effectiveNavMarginTop + effectiveNavPaddingHorizontal).dp.toPx() }
    val headerHeightPx = with(density) { headerHeight.toPx() }

    // 根据 sticky 导航相对内容区域的位置判断是否已吸顶
    LaunchedEffect(scrollNavigationType20) {
        // Without a sticky nav the flow never starts, so navHiddenByMarginAndPadding stays false
        // and no overlay nav is drawn.
        if (scrollNavigationType20 == null) return@LaunchedEffect
        // The block reruns whenever one of the position states it reads changes, and it emits only
        // when the Boolean result differs from the last one.
        snapshotFlow {
            val navTop = navTopOffset
            val bodyTop = bodyTopOffset
            if (navTop >= Float.MAX_VALUE || bodyTop >= Float.MAX_VALUE) return@snapshotFlow false
            // The nav is stuck when its top plus the margin offset has reached the sticky line
            // while its bottom is still below that line. Example: bodyTop 200, navTop 150, height
            // 120, offset 36. relativeTop is -50, and -50+36 = -14 <= 0, while the bottom at 70 >
            // 0, so the nav is stuck. Once the bottom scrolls to 0 or above, the result is false
            // again.
            val relativeTop = navTop - bodyTop
            val relativeBottom = relativeTop + navBlockHeight
            // In the immersive layout the overlaid top bar covers headerHeight, so the sticky line
            // sits at the header's bottom instead of the body's top.
            val stickyTopYRelative = if (hasImmersiveHeadCard) headerHeightPx else 0f
            val isStuckNow = (relativeTop + scrollNavigationEffectiveTopOffsetPx) <= stickyTopYRelative &&
                relativeBottom > stickyTopYRelative
            isStuckNow
        }.collect { isStuckNow ->
            navHiddenByMarginAndPadding = isStuckNow
        }
    }
    // Progress is the scroll in pixels divided by 100dp, clamped to 0..1. At density 3 the
    // threshold is 300px, so a scroll of 150 gives 0.5 and anything past 300 gives 1. The
    // non-immersive layout always gets 1.
    val scrollObserveProgress = remember(hasImmersiveHeadCard) {
        derivedStateOf {
            if (!hasImmersiveHeadCard) {
                1f
            } else {
                val threshold = with(density) { 100.dp.toPx() }
                (topBarScrollState.value.toFloat() / threshold).coerceIn(0f, 1f)
            }
        }
    }
    // Without an immersive head the blend starts fully opaque. snapTo copies each progress value
    // at once, with no animation between values.
    val headBlendFraction = remember { Animatable(if (hasImmersiveHeadCard) 0f else 1f) }
    LaunchedEffect(hasImmersiveHeadCard) {
        snapshotFlow { scrollObserveProgress.value }
            .collect { headBlendFraction.snapTo(it) }
    }
    // This reports the immersive flag to the caller on first composition and each time the flag
    // changes.
    LaunchedEffect(hasImmersiveHeadCard) {
        onRehangLiveNotification(hasImmersiveHeadCard)
    }
    val liveContext = LocalContext.current
    // Each change of the blend fraction sets the window status bar to transparent. Nothing happens
    // when the context is not an Activity.
    LaunchedEffect(liveContext) {
        val activity = liveContext as? Activity ?: return@LaunchedEffect
        val window = activity.window ?: return@LaunchedEffect
        snapshotFlow { headBlendFraction.value }
            .collect { _ -> window.statusBarColor = android.graphics.Color.TRANSPARENT }
    }

    // The Box stacks its children in order, so the scroll content is at the bottom, then the fixed
    // item, then the overlay nav, and the top bar is drawn on top of everything.
    if (hasImmersiveHeadCard) {
        Box(
            modifier = scrollNavigationModifier.onGloballyPositioned {
                // The Box's root y is the reference point against which the sticky nav's position
                // is measured.
                bodyTopOffset = it.positionInRoot().y
            }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(topBarScrollState)
                    .pageBackground(globalBgShow, globalBgColor, globalBgImg, currentPageIndex)
            ) {
                // Passing headerHeight makes a type "33" item reserve the header's height at the
                // top of the content.
                LazyColumnContent(
                    tempJsonList = layoutComponents,
                    siteInfo = siteInfo,
                    inuseTemplate = inuseTemplate,
                    topicId = topicId,
                    siteDomain = siteDomain,
                    isLiveNotification = isLiveNotification,
                    onLiveNotificationClick = onLiveNotificationClick,
                    followInfo = followInfo,
                    hasChecked = hasChecked,
                    onCheckClick = onCheckClick,
                    headerHeight = headerHeight,
                    isImmersive = hasImmersiveHeadCard,
                    navigatePosition = navigatePosition,
                    globalBgShow = globalBgShow,
                    globalBgColor = globalBgColor,
                    globalBgImg = globalBgImg,
                    currentPageIndex = currentPageIndex,
                    onIndexChange = onIndexChange,
                    onStickyNavPositioned = { top, height ->
                        navTopOffset = top
                        navBlockHeight = height
                    }
                )
            }
            // The key is the item id or, failing that, its hash. The top padding of headerHeight
            // keeps the item below the overlaid top bar.
            if (fixedPosComponent != null) {
                key(fixedPosComponent.id ?: fixedPosComponent.hashCode()) {
                    PosComponent(
                        fixedPosComponent.data,
                        siteInfo?.httpsDomainUrl,
                        navigatePosition,
                        Modifier.fillMaxWidth().padding(top = headerHeight)
                    )
                }
            }
            if (scrollNavigationType20 != null) {
                // The overlay copy exists only while the in-content nav is stuck. Here it receives
                // true and headerHeight, where the non-immersive branch passes false and 0.dp.
                if (navHiddenByMarginAndPadding) {
                    StickyNavBar(
                        scrollNavigationType20.data,
                        topicId,
                        globalBgShow,
                        globalBgColor,
                        globalBgImg,
                        true,
                        headerHeight,
                        true,
                        Modifier.fillMaxWidth()
                    )
                }
            }
            // A lambda is passed instead of the value, so the Animatable is read inside
            // ImmersiveTopBar when it composes.
            if (showTopBar) {
                ImmersiveTopBar(
                    title = title,
                    siteInfoModuleBean = siteInfo,
                    loginEnable = loginEnable,
                    topicIsAutoLive = topicIsAutoLive,
                    hasChecked = topBarHasChecked,
                    onA = onA,
                    onB = onB,
                    onC = onC,
                    getBlendFraction = { headBlendFraction.value },
                    searchIconColor = headCardSearchIconColor,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        }
    } else {
        // In the non-immersive layout the top bar sits above the body rather than over it.
        Column(modifier = scrollNavigationModifier) {
            if (showTopBar) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                ) {
                    TopBarComponent(
                        title = title,
                        loginEnable = loginEnable,
                        topicIsAutoLive = topicIsAutoLive,
                        hasChecked = topBarHasChecked,
                        onA = onA,
                        onB = onB,
                        onC = onC,
                        modifier = Modifier.fillMaxWidth().statusBarsPadding()
                    )
                }
            }
            // weight(1f) lets the body fill the height left below the top bar. Its root y becomes
            // the reference for the sticky check.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .onGloballyPositioned {
                        bodyTopOffset = it.positionInRoot().y
                    }
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(topBarScrollState)
                        .pageBackground(globalBgShow, globalBgColor, globalBgImg, currentPageIndex)
                ) {
                    if (fixedPosComponent != null) {
                        // The Spacer matches the measured height of the fixed item drawn over the
                        // content, so the first content item starts below it.
                        Spacer(modifier = Modifier.height(headerTopOffset))
                    }
                    // With isImmersive false and headerHeight 0.dp, a type "33" item gets a 12dp
                    // value instead of the header height.
                    LazyColumnContent(
                        tempJsonList = layoutComponents,
                        siteInfo = siteInfo,
                        inuseTemplate = inuseTemplate,
                        topicId = topicId,
                        siteDomain = siteDomain,
                        isLiveNotification = isLiveNotification,
                        onLiveNotificationClick = onLiveNotificationClick,
                        followInfo = followInfo,
                        hasChecked = hasChecked,
                        onCheckClick = onCheckClick,
                        headerHeight = 0.dp,
                        isImmersive = false,
                        navigatePosition = navigatePosition,
                        globalBgShow = globalBgShow,
                        globalBgColor = globalBgColor,
                        globalBgImg = globalBgImg,
                        currentPageIndex = currentPageIndex,
                        onIndexChange = onIndexChange,
                        onStickyNavPositioned = { top, height ->
                            navTopOffset = top
                            navBlockHeight = height
                        }
                    )
                }
                // This is drawn after the scrolling Column, so it stays on top and does not
                // scroll. Its measured height feeds headerTopOffset.
                if (fixedPosComponent != null) {
                    key(fixedPosComponent.id ?: fixedPosComponent.hashCode()) {
                        PosComponent(
                            fixedPosComponent.data,
                            siteInfo?.httpsDomainUrl,
                            navigatePosition,
                            Modifier.fillMaxWidth().onGloballyPositioned { coordinates ->
                                headerTopOffset = with(density) { coordinates.size.height.toDp() }
                            }
                        )
                    }
                }
                if (scrollNavigationType20 != null) {
                    if (navHiddenByMarginAndPadding) {
                        // The overlay nav is laid over the top of the body Box while the
                        // in-content nav is stuck.
                        StickyNavBar(
                            scrollNavigationType20.data,
                            topicId,
                            globalBgShow,
                            globalBgColor,
                            globalBgImg,
                            false,
                            0.dp,
                            true,
                            Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the top bar for the immersive layout, with colours driven by the blend fraction. At 0 the
 * background is transparent white and all tints equal the configured icon colour. At 1 the
 * background is opaque white and the default colours are used. At 0.5 each colour sits halfway
 * between the two and the white is at half alpha.
 */
@Composable
private fun ImmersiveTopBar(
    title: String? = "",
    siteInfoModuleBean: SiteInfoModuleBean?,
    loginEnable: Boolean,
    topicIsAutoLive: Boolean,
    hasChecked: Boolean,
    onA: () -> Unit,
    onB: () -> Unit,
    onC: () -> Unit,
    getBlendFraction: () -> Float,
    searchIconColor: String?,
    modifier: Modifier = Modifier
) {
    val fraction = getBlendFraction()
    val defaultTextColor = Color(0xFF202124)
    // The first item's searchIconColor is parsed with defaultTextColor passed alongside it. The
    // result is the starting tint for every foreground colour.
    val parsedTextColor = ColorUtils.parseColor(searchIconColor, defaultTextColor)
    val backgroundColor = Color.White.copy(alpha = fraction)
    // 随滚动进度从配置的图标颜色过渡到默认配色
    val backIconColor = lerp(parsedTextColor, Color.Black, fraction)
    val titleColor = lerp(parsedTextColor, defaultTextColor, fraction)
    val iconColor = lerp(parsedTextColor, defaultTextColor, fraction)
    val borderColor = lerp(parsedTextColor, Color(0xFFDDDDDD), fraction)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor)
    ) {
        // The inner bar gets a transparent background so the Box's alpha-blended white shows
        // through.
        TopBarComponent(
            title = title,
            loginEnable = loginEnable,
            topicIsAutoLive = topicIsAutoLive,
            hasChecked = hasChecked,
            backIconColor = backIconColor,
            titleColor = titleColor,
            iconColor = iconColor,
            borderColor = borderColor,
            backgroundColor = Color.Transparent,
            onA = onA,
            onB = onB,
            onC = onC,
            modifier = Modifier.fillMaxWidth().statusBarsPadding()
        )
    }
}

/**
 * Renders any item whose type has no dedicated component as a card showing its name and type.
 */
@Composable
private fun TempJsonItem(item: TempJsonBean) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(0.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // A null name becomes empty, and an empty name shows the placeholder text.
            val name = item.name ?: ""
            Text(
                text = if (name.isEmpty()) "未命名组件" else name,
                style = TextStyle(
                    color = Color(0xFF202124),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            )
            // The type line appears only when the type is neither null nor blank.
            if (!item.type.isNullOrBlank()) {
                Text(
                    text = "类型：" + item.type,
                    modifier = Modifier.padding(top = 4.dp),
                    style = TextStyle(
                        color = Color(0xFF60646B),
                        fontSize = 12.sp
                    )
                )
            }
        }
    }
}

/**
 * Emits every item directly into the caller's scrolling Column, in list order. Each item is
 * wrapped in key(id or hash) so its state follows the item.
 */
@Composable
private fun LazyColumnContent(
    tempJsonList: List<TempJsonBean>,
    siteInfo: SiteInfoModuleBean?,
    inuseTemplate: InuseTemplateBean? = null,
    topicId: String?,
    siteDomain: String?,
    isLiveNotification: Boolean = false,
    onLiveNotificationClick: () -> Unit,
    followInfo: FollowInfoBean?,
    hasChecked: Boolean,
    onCheckClick: () -> Unit,
    headerHeight: Dp,
    isImmersive: Boolean,
    navigatePosition: String? = null,
    globalBgShow: Int = 0,
    globalBgColor: String = "",
    globalBgImg: String = "",
    currentPageIndex: Int = 0,
    onIndexChange: (Int) -> Unit = {},
    onStickyNavPositioned: ((Float, Int) -> Unit)? = null
) {
    for (item in tempJsonList) {
        val itemKey = item.id ?: item.hashCode()
        val baseUrl = siteInfo?.httpsDomainUrl
        // A sticky nav takes a separate path so that it can report its position. The continue
        // skips the when block below.
        if (item.type == "20" && item.data?.nav?.scrollStyle == "sticky") {
            key(itemKey) {
                // 上报 sticky 导航的位置和高度，用于判断是否吸顶
                val positionModifier = if (onStickyNavPositioned != null) {
                    Modifier.onGloballyPositioned {
                        onStickyNavPositioned(it.positionInRoot().y, it.size.height)
                    }
                } else {
                    Modifier
                }
                NavComponent(
                    item.data,
                    baseUrl,
                    navigatePosition,
                    topicId,
                    modifier = Modifier.fillMaxWidth().then(positionModifier),
                    isSticky = true,
                    globalBgShow = globalBgShow,
                    globalBgColor = globalBgColor,
                    globalBgImg = globalBgImg,
                    listHash = tempJsonList.hashCode()
                )
            }
            continue
        }
        key(itemKey) {
            // The component is chosen by the type string, and any unmatched or null type falls
            // through to TempJsonItem.
            when (item.type) {
                "1" -> PosComponent(item.data, baseUrl, modifier = Modifier.fillMaxWidth())
                "2" -> Type2Component(item.data, siteInfo, topicId, siteDomain, isLiveNotification, item.data?.showUser == true, item.data?.showViews == true, onLiveNotificationClick, Modifier.fillMaxWidth())
                "3" -> Type3Component(item.data, baseUrl, topicId, Modifier.fillMaxWidth())
                "4" -> Type4Component(item.data, baseUrl, Modifier.fillMaxWidth())
                "51" -> Type51Component(item.data, baseUrl, navigatePosition, onIndexChange, Modifier.fillMaxWidth())
                "50" -> FollowInfoComponent(followInfo, hasChecked, onCheckClick, Modifier.fillMaxWidth())
                "49" -> ComCombinationComponent(item.data, baseUrl, navigatePosition, followInfo, onCheckClick, Modifier.fillMaxWidth())
                "48" -> Type48Component(item.data, baseUrl, Modifier.fillMaxWidth())
                "33" -> DecorationViewComponent(item.data, baseUrl, if (isImmersive) headerHeight else 12.dp, Modifier.fillMaxWidth())
                "20" -> NavComponent(
                    item.data,
                    baseUrl,
                    navigatePosition,
                    topicId,
                    followInfo,
                    Modifier.fillMaxWidth(),
                    globalBgShow = globalBgShow,
                    globalBgColor = globalBgColor,
                    globalBgImg = globalBgImg,
                    listHash = tempJsonList.hashCode()
                )
                "16" -> Type16Component(item.data, baseUrl, navigatePosition, topicId, followInfo, hasChecked, onCheckClick, Modifier.fillMaxWidth())
                "13" -> Type13Component(item.data, baseUrl, navigatePosition, topicId, followInfo, onCheckClick, inuseTemplate?.topicIsPvGlobal, Modifier.fillMaxWidth())
                "8"  -> Type8Component(item.data, baseUrl, Modifier.fillMaxWidth())
                else -> TempJsonItem(item)
            }
        }
    }
}

/**
 * Applies the page background. When globalBgShow is 0 or no image URL is set, it returns a plain
 * colour. Otherwise it loads the image and draws it, showing the colour until the bitmap is ready.
 */
@Composable
private fun Modifier.pageBackground(
    globalBgShow: Int,
    globalBgColor: String,
    globalBgImg: String,
    currentPageIndex: Int,
    scrollOffset: State<Float> = remember { mutableFloatStateOf(0f) }
): Modifier {
    val defaultBgColor = Color(0xFFF8F9FA)
    // The colour is parsed again only when the colour string changes.
    val bgColorValue = remember(globalBgColor) { ColorUtils.parseColor(globalBgColor, defaultBgColor) }
    if (globalBgShow == 0 || globalBgImg.isBlank()) {
        return background(bgColorValue)
    }
    val context = LocalContext.current
    // Reloads only when the URL changes. The value stays null while loading or when the result is
    // not a success, and then the colour is drawn instead. A software bitmap is requested so the
    // bitmap can be drawn by Compose.
    val bitmap: ImageBitmap? = produceState<ImageBitmap?>(null, globalBgImg) {
        // The cast chain gives null for a failed request or a non-bitmap image, and in that case
        // the colour is kept.
        value = withContext(Dispatchers.IO) {
            val request = ImageRequest.Builder(context)
                .data(globalBgImg)
                .allowHardware(false)
                .build()
            ((SingletonImageLoader.get(context).execute(request) as? SuccessResult)?.image as? BitmapImage)?.bitmap?.asImageBitmap()
        }
    }.value

    // Rebuilt only when the bitmap, the page index or the colour changes.
    val backgroundModifier = remember(bitmap, currentPageIndex, bgColorValue) {
        if (bitmap != null) {
            // drawBehind draws under the content and reads the offset state during the draw phase.
            Modifier.drawBehind { drawBackgroundImage(scrollOffset, currentPageIndex, bitmap) }
        } else {
            Modifier.background(bgColorValue)
        }
    }
    return then(backgroundModifier)
}

/**
 * Draws the bitmap scaled to the full width and shifted up by the scroll offset. Page 0 tiles the
 * image, and every other page draws it once.
 */
private fun DrawScope.drawBackgroundImage(
    scrollOffsetState: State<Float>,
    currentPageIndex: Int,
    bitmap: ImageBitmap
) {
    val scrollOffset = scrollOffsetState.value
    if (currentPageIndex == 0) {
        // 按宽度等比缩放后纵向平铺，只绘制可见范围
        val imgScaleFactor = if (bitmap.width > 0) size.width / bitmap.width else 1f
        val srcW = size.width.toInt()
        // Clamping to 1 stops the loop from stalling when the scaled height rounds down to 0.
        val scaledH = (bitmap.height * imgScaleFactor).toInt().coerceAtLeast(1)
        val bottom = scrollOffset + size.height
        // The loop starts at the tile boundary at or above the offset. With offset 2000, a canvas
        // 2400 high and tiles of 1600, y starts at 1600 and tiles are drawn at -400 and 1200. The
        // loop stops at y=4800, past the bottom at 4400.
        var y = floor(scrollOffset / scaledH).toInt() * scaledH
        while (y < bottom) {
            drawImage(
                image = bitmap,
                dstOffset = IntOffset(0, y - scrollOffset.toInt()),
                dstSize = IntSize(srcW, scaledH)
            )
            y += scaledH
        }
    } else {
        // On other pages the single image keeps its aspect ratio and only its top part shows when
        // the image is taller than the canvas.
        val imgScaleFactor = if (bitmap.width > 0) size.width / bitmap.width else 1f
        val srcW = size.width.toInt()
        drawImage(
            image = bitmap,
            dstOffset = IntOffset(0, -scrollOffset.toInt()),
            dstSize = IntSize(srcW, (bitmap.height * imgScaleFactor).toInt())
        )
    }
}
