/*
 * Draws a header block made of a search bar with optional quick icons, an optional row of
 * suggested tags that pages and rotates when they overflow, and an endlessly looping image
 * carousel laid over a background that follows the current slide. DecorationViewComponent filters
 * the slides, creates the one PagerState that the auto-play loop, DecorationSlider and every
 * IndicatorDot read, and derives the current slide that DynamicBackground uses to pick an image,
 * gradient or flat color. Every click goes through ComponentNavigator with linkKey passed as the
 * page URL. parseBackgroundBrush takes gradient colors from explicit settings or from a CSS-style
 * linear-gradient string, and createLinearGradientBrush turns the angle into shader start and end
 * points.
 */
package com.norvovia.components

import android.graphics.Shader
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import iconfont.AppIconFont
import app.navigation.ComponentNavigator
import com.norvovia.R
import com.norvovia.bean.BackgroundSettingBean
import com.norvovia.bean.ComponentStyleBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.GuessTagBean
import com.norvovia.bean.SearchBoxBean
import com.norvovia.bean.SearchBoxStyleBean
import com.norvovia.bean.SearchIconBean
import com.norvovia.bean.SliderImageBean
import com.norvovia.bean.SliderStyleBean
import com.norvovia.utils.ColorUtils
import coil3.request.ImageRequest
import coil3.request.crossfade
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay

@Composable
fun SearchIconItem(
    iconBean: SearchIconBean,
    iconColor: Color,
    onClick: () -> Unit
) {
    // The context is needed only to build the Coil ImageRequest in the image branch.
    val context = LocalContext.current
    // One modifier serves both branches, so a remote image and a font glyph get the same 24dp box
    // and the same click target.
    val modifier = Modifier
        .size(24.dp)
        .clickable(role = Role.Button, onClick = onClick)

    // A non-blank image URL takes priority over the icon name; a null or blank URL falls through
    // to the icon font.
    if (!iconBean.imgUrl.isNullOrBlank()) {
        AsyncImage(
            model = ImageRequest.Builder(context).data(iconBean.imgUrl).crossfade(true).build(),
            contentDescription = "快捷图标",
            modifier = modifier,
            contentScale = ContentScale.Fit
        )
    } else {
        // Falls back to a default icon when the configured name is unknown to the icon font
        val iconName = remember(iconBean.icon) {
            // Keyed on the raw name, so the font lookup reruns only when the name changes; both ""
            // and a name the font does not know end up on the default.
            iconBean.icon
                ?.takeIf { it.isNotBlank() }
                ?.takeIf { AppIconFont.findCodeByName(it) != null }
                ?: "tongzhi"
        }

        AppIconFont.Icon(
            name = iconName,
            modifier = modifier,
            color = iconColor
        )
    }
}

@Composable
fun SearchRow(
    placeholderText: String?,
    searchBoxStyle: SearchBoxStyleBean?,
    searchIconList: List<SearchIconBean>?,
    searchIconColor: String?,
    onClick: () -> Unit,
    onSearchIconClick: (SearchIconBean) -> Unit
) {
    // Each color is parsed once per raw style string; the second argument is the default handed to
    // ColorUtils.parseColor.
    val searchBgColor = remember(searchBoxStyle?.bgColor) {
        ColorUtils.parseColor(searchBoxStyle?.bgColor, Color(0xFFF8F9FA))
    }
    val searchIconColorValue = remember(searchBoxStyle?.iconColor) {
        ColorUtils.parseColor(searchBoxStyle?.iconColor, Color(0xFFB0B7C6))
    }
    val searchTipsColor = remember(searchBoxStyle?.tipsColor) {
        ColorUtils.parseColor(searchBoxStyle?.tipsColor, Color(0xFFAEB4BF))
    }

    // A negative radius is clamped to 0 and a missing one becomes 8, so -4 gives 0dp and null
    // gives 8dp.
    val radius = ((searchBoxStyle?.borderRadius)?.coerceAtLeast(0) ?: 8).dp

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // weight(1f) lets the search field take whatever width the quick icons leave; because
        // padding comes after clickable, the padded area is part of the touch target.
        Row(
            modifier = Modifier
                .weight(1f)
                .background(searchBgColor, RoundedCornerShape(radius))
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            AppIconFont.Icon(
                name = "sousuo2",
                fontSize = 18.sp,
                color = searchIconColorValue
            )
            Spacer(modifier = Modifier.width(6.dp))
            // A null or blank placeholder renders as empty text, so the row keeps its height.
            Text(
                text = placeholderText
                    ?.takeIf { it.isNotBlank() }
                    ?: "",
                color = searchTipsColor,
                fontSize = 14.sp,
                maxLines = 1
            )
        }

        // Icons with neither a non-blank icon name nor a non-blank image URL are dropped; a null
        // list draws no icons at all.
        searchIconList
            ?.filter { iconBean ->
                iconBean.icon?.isNotBlank() == true || iconBean.imgUrl?.isNotBlank() == true
            }
            ?.let { visibleIcons ->
                val iconColorValue = remember(searchIconColor) {
                    ColorUtils.parseColor(searchIconColor, Color(0xFF999999))
                }

                visibleIcons.forEach { iconBean ->
                    key(iconBean.itemId ?: iconBean.hashCode()) {
                        SearchIconItem(
                            iconBean = iconBean,
                            iconColor = iconColorValue,
                            onClick = {
                                onSearchIconClick(iconBean)
                            }
                        )
                    }
                }
            }
    }
}

@Composable
fun TagChip(
    tagName: String,
    hotBgColor: Color,
    hotTextColor: Color,
    onClick: (GuessTagBean) -> Unit,
    tagBean: GuessTagBean
) {
    // The 10dp horizontal padding on each side adds up to the 20dp that GuessTagRow adds to every
    // measured text width.
    Box(
        modifier = Modifier
            .wrapContentWidth()
            .background(hotBgColor, RoundedCornerShape(30.dp))
            .clickable(role = Role.Button) { onClick(tagBean) }
            .padding(horizontal = 10.dp, vertical = 1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = tagName,
            color = hotTextColor,
            fontSize = 12.sp,
            maxLines = 1
        )
    }
}

/**
 * Joins the image URL and every background field with underscores, so a change to any of them
 * gives a different key; nulls become empty text, e.g. imgUrl "a", no background, type 1 and no
 * setting give "a__1___".
 */
private fun getImageUrlKey(item: SliderImageBean): String {
    val backgroundSetting = item.backgroundSetting
    return "${item.imgUrl ?: ""}_${item.background ?: ""}_${item.backgroundType}_${backgroundSetting?.startColor.orEmpty()}_${backgroundSetting?.endColor.orEmpty()}_${backgroundSetting?.angle ?: ""}"
}

@Composable
fun GuessTagRow(
    searchBoxStyle: SearchBoxStyleBean?,
    guessTagList: List<GuessTagBean>,
    onClick: (GuessTagBean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The defaults are white text on a translucent grey pill.
    val hotTextColor = remember(searchBoxStyle?.hotTextColor) {
        ColorUtils.parseColor(searchBoxStyle?.hotTextColor, Color(0xFFFFFFFF))
    }
    val hotBgColor = remember(searchBoxStyle?.hotBgColor) {
        ColorUtils.parseColor(searchBoxStyle?.hotBgColor, Color(0x145C5E63))
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "猜你想搜",
            color = hotTextColor,
            fontSize = 12.sp
        )
        // BoxWithConstraints supplies the width left after the label, which the pagination below
        // needs.
        BoxWithConstraints(modifier = Modifier.weight(1f)) {
            val textMeasurer = rememberTextMeasurer()
            val density = LocalDensity.current
            // Same 12sp size as the chip text, so measured widths match what TagChip draws.
            val measuredTextStyle = TextStyle(fontSize = 12.sp)
            // 4dp is held back as slack so a page that fits on paper is not clipped in practice.
            val maxWidthDp = maxWidth.value - 4f
            // Each width is the text width in dp plus 20 for chip padding; a blank name gets 0
            // because it is never drawn.
            val itemWidths = remember(guessTagList, textMeasurer) {
                guessTagList.map { tagBean ->
                    val tagName = tagBean.tagName?.takeIf { it.isNotBlank() } ?: return@map 0f
                    with(density) {
                        textMeasurer.measure(
                            AnnotatedString(tagName),
                            style = measuredTextStyle
                        ).size.width.toDp().value + 20f
                    }
                }
            }
            // Splits the tags into pages that each fit into the available width
            val pages = remember(guessTagList, itemWidths, maxWidthDp) {
                // Greedy fill where every tag costs its width plus 8dp spacing; with 200dp
                // available and widths 80, 70 and 60 the running totals are 88 and 166, then 234
                // breaks, giving pages [a, b] and [c].
                val result = mutableListOf<List<GuessTagBean>>()
                var currentPage = mutableListOf<GuessTagBean>()
                var currentWidth = 0f
                itemWidths.forEachIndexed { index, itemWidth ->
                    if (itemWidth > 0f && currentPage.isNotEmpty() && currentWidth + itemWidth + 8f > maxWidthDp) {
                        result += currentPage
                        currentPage = mutableListOf()
                        currentWidth = 0f
                    }
                    // A zero-width entry is still appended here and adds 8 to the running width.
                    currentPage += guessTagList[index]
                    currentWidth += itemWidth + 8f
                }
                if (currentPage.isNotEmpty()) {
                    result += currentPage
                }
                // An empty list turns into one empty page, so pages.size is at least 1 and the
                // static branch below is taken.
                result.ifEmpty { listOf(emptyList()) }
            }

            // When everything fits on one page the tags sit in a single row that can still scroll
            // sideways.
            if (pages.size <= 1) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Tags with a blank name are skipped here, matching their zero width above.
                    guessTagList.forEach { tagBean ->
                        val tagName = tagBean.tagName?.takeIf { it.isNotBlank() } ?: return@forEach
                        key(tagBean.itemId ?: tagBean.hashCode()) {
                            TagChip(
                                tagName = tagName,
                                hotTextColor = hotTextColor,
                                hotBgColor = hotBgColor,
                                onClick = onClick,
                                tagBean = tagBean
                            )
                        }
                    }
                }
            } else {
                // Holds the shown page across recompositions; the loop below advances it.
                var displayIndex by remember { mutableIntStateOf(0) }
                // Keyed on the page count, so the timer restarts when the count changes; with 3
                // pages the index runs 0, 1, 2, 0 every 3 seconds.
                LaunchedEffect(pages.size) {
                    while (true) {
                        delay(3000)
                        displayIndex = (displayIndex + 1) % pages.size
                    }
                }

                // A rising index slides the new page in from below and the old one out the top;
                // the wrap back to 0 counts as falling and runs the other way.
                AnimatedContent(
                    targetState = displayIndex,
                    transitionSpec = {
                        if (targetState > initialState) {
                            slideInVertically { it } togetherWith slideOutVertically { -it }
                        } else {
                            slideInVertically { -it } togetherWith slideOutVertically { it }
                        }
                    },
                    label = "guessTagCarousel"
                ) { pageIndex ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The modulo keeps the index in range when the page count drops while
                        // displayIndex still holds a larger value.
                        pages[pageIndex % pages.size].forEach { tagBean ->
                            val tagName = tagBean.tagName?.takeIf { it.isNotBlank() } ?: return@forEach
                            key(tagBean.itemId ?: tagBean.hashCode()) {
                                TagChip(
                                    tagName = tagName,
                                    hotTextColor = hotTextColor,
                                    hotBgColor = hotBgColor,
                                    onClick = onClick,
                                    tagBean = tagBean
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun DecorationSlider(
    sliderImageList: List<SliderImageBean>,
    pagerState: PagerState,
    sliderStyle: SliderStyleBean?,
    onClick: (SliderImageBean) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The URL list keys the saved aspect ratio, so a different set of images measures again while
    // a configuration change keeps the value.
    val imageUrlKey = sliderImageList.joinToString("|") { item -> item.imgUrl ?: "" }
    var imageAspectRatio by rememberSaveable(imageUrlKey) {
        mutableFloatStateOf(16f / 9f)
    }
    var hasImageAspectRatio by rememberSaveable(imageUrlKey) {
        mutableStateOf(false)
    }
    // Same clamp as the search box: negative gives 0, missing gives 8.
    val radius = ((sliderStyle?.carouselRadius)?.coerceAtLeast(0) ?: 8).dp
    val indicatorColor = remember(sliderStyle?.indicatorColor) {
        ColorUtils.parseColor(sliderStyle?.indicatorColor, Color.White)
    }
    val indicatorActiveColor = remember(sliderStyle?.indicatorActiveColor) {
        ColorUtils.parseColor(sliderStyle?.indicatorActiveColor, Color.White)
    }
    // The first image's intrinsic size decides the slider's aspect ratio
    val onImageState = { index: Int, state: AsyncImagePainter.State.Success ->
        if (index == 0 && !hasImageAspectRatio) {
            val intrinsicSize = state.painter.intrinsicSize
            val width = intrinsicSize.width
            val height = intrinsicSize.height
            if (width > 0f && height > 0f) {
                imageAspectRatio = width / height
                hasImageAspectRatio = true
            }
        }
    }

    // aspectRatio makes the height the width divided by the ratio, 16:9 until the first image
    // loads; the clip rounds the pager and the dots together.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(imageAspectRatio)
            .clip(RoundedCornerShape(radius)),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val pageIndex = page % sliderImageList.size
            val imageBean = sliderImageList[pageIndex]
            // The local resource stands in while loading, on error and when the URL is null.
            val background = painterResource(R.mipmap.icon_photo)
            AsyncImage(
                model = ImageRequest.Builder(context).data(imageBean.imgUrl).crossfade(true).build(),
                contentDescription = "轮播图片",
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(role = Role.Button) {
                        onClick(imageBean)
                    },
                placeholder = background,
                error = background,
                fallback = background,
                onSuccess = {
                    onImageState(pageIndex, it)
                },
                contentScale = ContentScale.Crop
            )
        }

        // A single slide gets no indicator row.
        if (sliderImageList.size > 1) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 8.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                Row(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.0f), RoundedCornerShape(8.dp))
                        .padding(start = 6.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // One dot per real slide, not per virtual page; each dot compares the current
                    // page modulo the count with its own index.
                    sliderImageList.indices.forEach { index ->
                        IndicatorDot(
                            index = index,
                            pagerState = pagerState,
                            pageCount = sliderImageList.size,
                            indicatorActiveColor = indicatorActiveColor,
                            indicatorColor = indicatorColor
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun DecorationViewComponent(
    componentData: DataBean? = null,
    linkKey: String? = null,
    marginTop: Dp = 12.dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val componentStyle = componentData?.componentStyle
    val searchBoxStyle = componentData?.searchBoxStyle
    val sliderStyle = componentData?.sliderStyle
    // Horizontal inset from paddingW, clamped to 0 and defaulting to 12.
    val marginStart = (componentStyle?.paddingW)?.coerceAtLeast(0) ?: 12
    // Slides without an image URL are dropped; remembered per source list so filtering is not
    // repeated on every recomposition.
    val sliderImageList = remember(componentData?.sliderImageList) {
        componentData?.sliderImageList
            ?.filter { item -> !item.imgUrl.isNullOrBlank() }
            .orEmpty()
    }
    // With no usable slide the whole block, search bar included, is skipped.
    if (sliderImageList.isEmpty()) return
    // Built from every slide's image and background fields, so changing any of them replaces the
    // pager below.
    val listKey = sliderImageList.joinToString("|") { item -> getImageUrlKey(item) }
    // Starts in the middle of a large page range so the pager can scroll endlessly both ways
    val (pagerState, currentSliderImageState) = key(listKey) {
        val pagerState = rememberPagerState(
            initialPage = sliderImageList.size * 500,
            pageCount = { sliderImageList.size * 1000 }
        )
        val currentSliderImage = remember {
            // derivedStateOf lets readers recompose only when the slide the current page maps to
            // changes.
            derivedStateOf {
                sliderImageList[pagerState.currentPage % sliderImageList.size]
            }
        }
        pagerState to currentSliderImage
    }
    val currentSliderImage by currentSliderImageState

    // A missing autoPlay flag counts as on; only an explicit false turns auto-play off.
    if (sliderImageList.size > 1 && sliderStyle?.autoPlay != false) {
        // The interval is in seconds, at least 1 and 4 by default, so 4 gives 4000 ms.
        val interval = (sliderStyle?.playInterval?.coerceAtLeast(1) ?: 4) * 1000L
        // Keyed on the pager, so a new list restarts the loop; a tick is skipped while the user is
        // dragging, and the move is always to the next virtual page so wrapping happens through
        // the modulo.
        LaunchedEffect(pagerState, sliderImageList.size) {
            while (true) {
                delay(interval)
                if (!pagerState.isScrollInProgress) {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                }
            }
        }
    }

    // matchParentSize puts the background behind the whole block, margins and search bar included,
    // without changing the block's size.
    Box(modifier = modifier.fillMaxWidth()) {
        DynamicBackground(
            sliderImageInfo = currentSliderImage,
            viewInfoBackgroundColor = sliderStyle?.bgColor,
            modifier = Modifier.matchParentSize()
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = marginStart.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = marginTop,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                val placeholderText = componentData?.searchBox?.placeholderText
                val searchIconList = componentData?.searchIconList
                val searchIconColor = componentData?.searchIconColor
                // Tapping the search field opens live search with linkKey and a fixed query tag.
                SearchRow(
                    placeholderText = placeholderText,
                    searchBoxStyle = searchBoxStyle,
                    searchIconList = searchIconList,
                    searchIconColor = searchIconColor,
                    onClick = {
                        ComponentNavigator.navigateToLiveSearch(context, linkKey, tag = "?fromType=firstFocus")
                    },
                    onSearchIconClick = { iconBean ->
                        ComponentNavigator.navigateTo(
                            context = context,
                            type = iconBean.linkType,
                            legacyUrl = iconBean.link,
                            pageUrl = linkKey,
                            targetId = iconBean.itemId,
                            appGhId = iconBean.appUsername
                        )
                    }
                )

                // The tag row shows only when guess is true and the list has entries; the null
                // check also smart-casts guessTagList for the call.
                if (componentData?.guess == true && !componentData.guessTagList.isNullOrEmpty()) {
                    GuessTagRow(
                        searchBoxStyle = searchBoxStyle,
                        guessTagList = componentData.guessTagList,
                        onClick = { guessTagBean ->
                            ComponentNavigator.navigateTo(
                                context = context,
                                type = guessTagBean.linkType,
                                legacyUrl = guessTagBean.link,
                                pageUrl = linkKey,
                                targetId = guessTagBean.itemId,
                                appGhId = guessTagBean.appUsername
                            )
                        },
                        modifier = Modifier.padding(top = 10.dp)
                    )
                }

                DecorationSlider(
                    sliderImageList = sliderImageList,
                    pagerState = pagerState,
                    sliderStyle = sliderStyle,
                    onClick = { imageBean ->
                        ComponentNavigator.navigateTo(
                            context = context,
                            type = imageBean.linkType,
                            legacyUrl = imageBean.link,
                            pageUrl = linkKey,
                            targetId = imageBean.itemId,
                            appGhId = imageBean.appUsername,
                            appAppId = imageBean.appId
                        )
                    },
                    modifier = Modifier.padding(top = 10.dp)
                )
            }
        }
    }
}

@Composable
fun DynamicBackground(
    sliderImageInfo: SliderImageBean,
    viewInfoBackgroundColor: String?,
    modifier: Modifier = Modifier
) {
    // Type 2 prefers the slide's own background over the component color, any other type the
    // reverse; with both null it falls to backgroundSetting.value, then to
    // backgroundSetting.background, e.g. type 1 with "#000000" and "#F8F9FA" gives "#000000".
    val background = (if (sliderImageInfo.backgroundType == 2) {
        sliderImageInfo.background ?: viewInfoBackgroundColor
    } else {
        viewInfoBackgroundColor ?: sliderImageInfo.background
    }) ?: sliderImageInfo.backgroundSetting?.value ?: sliderImageInfo.backgroundSetting?.background
    // Only type 2 with source type "image" treats the background string as an image URL.
    val isImageBackground = sliderImageInfo.backgroundType == 2 && sliderImageInfo.backgroundSrcType == "image"

    // Fades the background out towards the bottom
    Box(
        modifier = modifier
            .graphicsLayer { alpha = 0.99f }
            .drawWithContent {
                drawContent()
                drawRect(
                    brush = Brush.verticalGradient(listOf(Color.White, Color.White.copy(alpha = 0f))),
                    blendMode = BlendMode.DstIn
                )
            }
    ) {
        // The image fills the width from the top edge, so a tall image is cut at the bottom.
        if (isImageBackground && !background.isNullOrBlank()) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(background).crossfade(true).build(),
                contentDescription = "轮播背景",
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.TopStart,
                contentScale = ContentScale.FillWidth
            )
        } else {
            val backgroundSetting = sliderImageInfo.backgroundSetting
            // Recomputed only when the background string or setting object changes.
            val brush = remember(background, backgroundSetting) {
                parseBackgroundBrush(background, sliderImageInfo.backgroundSetting)
            }
            val backgroundColor = remember(background) {
                ColorUtils.parseColor(background, Color.Transparent)
            }
            // A gradient brush takes priority; the flat color is used only when no gradient could
            // be built.
            if (brush != null) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawBehind { drawRect(brush) }
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor)
                )
            }
        }
    }
}

// Maps a CSS-style gradient angle to start and end points relative to the drawn area
fun createLinearGradientBrush(angle: Int, startColor: String, endColor: String): Brush {
    val start = ColorUtils.parseColor(startColor, Color.Transparent)
    val end = ColorUtils.parseColor(endColor, Color.Transparent)
    // Angles follow the CSS convention: 0 points up and 90 points right.
    val radians = Math.toRadians(angle.toDouble())
    val directionX = sin(radians).toFloat()
    val directionY = -cos(radians).toFloat()
    // Start and end are opposite points on a circle of radius 0.5 around the center in fractional
    // coordinates; 0 gives (0.5, 1) to (0.5, 0), 90 gives (0, 0.5) to (1, 0.5), and 45 gives about
    // (0.15, 0.85) to (0.85, 0.15).
    val startX = 0.5f - directionX / 2f
    val startY = 0.5f - directionY / 2f
    val endX = directionX / 2f + 0.5f
    val endY = directionY / 2f + 0.5f
    // The fractions are scaled in createShader, so one brush fits whatever size it is drawn at.
    return object : ShaderBrush() {
        override fun createShader(size: Size): Shader =
            LinearGradientShader(
                from = Offset(startX * size.width, startY * size.height),
                to = Offset(endX * size.width, endY * size.height),
                colors = listOf(start, end)
            )
    }
}

fun parseBackgroundBrush(background: String?, backgroundSetting: BackgroundSettingBean?): Brush? {
    // Explicit start and end colors take priority over the background string, with the angle
    // defaulting to 90.
    val startColor = backgroundSetting?.startColor?.takeIf { it.isNotBlank() }
    val endColor = backgroundSetting?.endColor?.takeIf { it.isNotBlank() }
    if (startColor != null && endColor != null) {
        return createLinearGradientBrush(backgroundSetting?.angle ?: 90, startColor, endColor)
    }
    // Otherwise only a string with an integer degree and exactly two stops matches; a stop cannot
    // contain a comma or closing parenthesis, and no match means no brush.
    val gradient = background?.takeIf { it.isNotBlank() } ?: return null
    val match = Regex("linear-gradient\\((\\d+)deg,\\s*([^,]+),\\s*([^)]+)\\)").find(gradient) ?: return null
    // "linear-gradient(90deg, #FF005E, #FF7D00)" gives 90, "#FF005E" and "#FF7D00"; a digit run
    // too large for Int yields null and falls back to 90.
    val angle = match.groupValues[1].trim().toIntOrNull()
    return createLinearGradientBrush(
        angle ?: 90,
        match.groupValues[2].trim(),
        match.groupValues[3].trim()
    )
}

/**
 * Active when the virtual page modulo the real count equals this dot's index; with 3 slides, page
 * 1502 lights dot 2.
 */
private fun isPageIndicatorActive(
    pagerState: PagerState,
    pageCount: Int,
    index: Int
): Boolean = pagerState.currentPage % pageCount == index

@Composable
fun IndicatorDot(
    index: Int,
    pagerState: PagerState,
    pageCount: Int,
    indicatorActiveColor: Color,
    indicatorColor: Color
) {
    // derivedStateOf makes the dot recompose only when its active flag flips, not on every page
    // change.
    val isActive by remember(pagerState, pageCount) {
        derivedStateOf {
            isPageIndicatorActive(pagerState, pageCount, index)
        }
    }
    // The active dot grows from 6dp to 12dp wide with an animation; the height stays 6dp.
    val indicatorWidth by animateDpAsState(
        targetValue = if (isActive) 12.dp else 6.dp,
        label = "indicatorWidth"
    )

    Box(
        modifier = Modifier
            .width(indicatorWidth)
            .height(6.dp)
            .background(
                color = if (isActive) {
                    indicatorActiveColor
                } else {
                    // Inactive dots use the configured color at 60% alpha.
                    indicatorColor.copy(alpha = 0.6f)
                },
                shape = RoundedCornerShape(3.dp)
            )
    )
}

@Preview(showBackground = true, name = "DecorationViewComponent")
@Composable
fun DecorationViewComponentPreview() {
    // Sample data whose three slides cover a flat color background, a gradient with explicit start
    // and end colors, and an image background.
    val searchBoxBean = SearchBoxBean(
        placeholderText = "搜索"
    )
    val searchBoxStyleBean = SearchBoxStyleBean(
        bgColor = "#F8F9FA",
        iconColor = "#B0B7C6",
        tipsColor = "#AEB4BF",
        borderRadius = 8
    )
    val searchIconList = listOf(
        SearchIconBean(
            icon = "vzannotification-bing1",
            link = "/plug-ins/#/FixupIndex/1284407046?v=1782380413274&templateId=8055",
            itemId = "8055",
            linkType = 29
        ),
        SearchIconBean(
            icon = "vzanaward",
            link = "/live/channelpage-683",
            itemId = "683",
            linkType = 2
        )
    )
    val guessTagList = listOf(
        GuessTagBean(
            link = "/live/page/944944985",
            itemId = "944944985",
            tagName = "标题1",
            linkType = 1
        ),
        GuessTagBean(
            link = "/live/page/goodsDetail?goodsId=203972",
            itemId = "203972",
            tagName = "喜欢标题",
            linkType = 4
        )
    )
    val sliderStyleBean = SliderStyleBean(
        bgColor = "#000000",
        autoPlay = true,
        playInterval = 4,
        carouselRadius = 8,
        indicatorColor = "#FFFFFF",
        indicatorActiveColor = "#FFFFFF"
    )
    // Slide 1 is type 1, so the component's "#000000" wins; slide 2 builds its gradient from the
    // start and end colors; slide 3 is type 2 with source type "image".
    val sliderImageList = listOf(
        SliderImageBean(
            imgUrl = "https://img.example/live/1284407046/upload/image/png/20260625/8d8be8029cf74cc3bb243bc9e993f1b9.png",
            background = "#F8F9FA",
            backgroundType = 1,
            backgroundSetting = BackgroundSettingBean(
                value = "#FF3F00",
                backgroundMode = "color",
                gradientString = "#FF3F00"
            ),
            backgroundSrcType = "color",
            link = "/plug-ins/#/FixupIndex/1284407046?v=1782381097211&templateId=8149",
            linkType = 29,
            itemId = "8149"
        ),
        SliderImageBean(
            imgUrl = "https://img.example/live/1284407046/upload/image/png/20260622/262b00a716f94aa18f54f7365664b336.png",
            background = "linear-gradient(90deg, #FF005E, #FF7D00)",
            backgroundType = 2,
            backgroundSetting = BackgroundSettingBean(
                gradientString = "linear-gradient(90deg, #FF005E, #FF7D00)",
                angle = 90,
                startColor = "#FF005E",
                endColor = "#FF7D00"
            ),
            backgroundSrcType = "linear",
            link = "/live/page/goodsDetail?goodsId=203949",
            linkType = 4,
            itemId = "203949"
        ),
        SliderImageBean(
            imgUrl = "https://img.example/live/1284407046/upload/image/png/20260522/7163eee503ae48f78744b9bc2cfe1ac8.png",
            background = "https://img.example/live/1284407046/upload/image/jpeg/20260522/b87e8601ae8948b98fd43f1b3c3994c9.jpeg",
            backgroundType = 2,
            backgroundSetting = BackgroundSettingBean(
                gradientString = "https://img.example/live/1284407046/upload/image/jpeg/20260522/b87e8601ae8948b98fd43f1b3c3994c9.jpeg",
                background = "https://img.example/live/1284407046/upload/image/jpeg/20260522/b87e8601ae8948b98fd43f1b3c3994c9.jpeg"
            ),
            backgroundSrcType = "image",
            link = "/live/mk/article/1284407046?id=222",
            linkType = 28,
            itemId = "222"
        )
    )
    // paddingW 0 lets the content run edge to edge.
    val componentStyle = ComponentStyleBean(
        paddingW = 0
    )
    val componentData = DataBean(
        isShowSearch = true,
        searchBox = searchBoxBean,
        searchBoxStyle = searchBoxStyleBean,
        sliderStyle = sliderStyleBean,
        searchIconList = searchIconList,
        searchIconColor = "#F2EBEB",
        guessTagList = guessTagList,
        sliderImageList = sliderImageList,
        componentStyle = componentStyle
    )

    DecorationViewComponent(
        componentData = componentData,
        linkKey = "https://example.com",
        modifier = Modifier.fillMaxWidth()
    )
}
