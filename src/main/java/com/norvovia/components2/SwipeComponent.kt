/*
 * Renders a looping image carousel from a DataBean. Items without an image URL are dropped, and a
 * HorizontalPager with a very large page count maps each page back to an item by modulo, so the
 * user can swipe either way. Spacing, background and corner radius come from the bean's component
 * and content. The box height follows an aspect ratio that is either fixed by picScale or measured
 * once from the first image, then animated. With more than one item, a coroutine advances the same
 * pager state every three seconds, and the dot indicator reads it; taps pass the item's link
 * fields to ComponentNavigator.
 */
package com.norvovia.components2

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.norvovia.R
import com.norvovia.bean.ComponentBean
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.SwipeItemBean
import com.norvovia.utils.ColorUtils
import coil3.request.ImageRequest
import coil3.request.crossfade
import kotlinx.coroutines.delay
import app.navigation.ComponentNavigator

/**
 * 轮播图组件
 */
@Composable
fun SwipeComponent(
    bean: DataBean? = null,
    url: String? = null,
    bgColor: String? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val component = bean?.component
    val content = bean?.content
    // 只展示有图的 item
    val items = remember(bean?.list) {
        // A null bean or list gives an empty list. The result is recomputed only when the list
        // reference changes.
        bean?.list?.filter { !it.imgUrl.isNullOrBlank() } ?: emptyList()
    }
    // Nothing is drawn when no item has an image, so the pager below always has at least one item
    // and the modulo never divides by zero.
    if (items.isEmpty()) return

    // 初始页放在中间，使页面可以向左向右无限滑动
    val pagerState = rememberPagerState(
        initialPage = items.size * 500,
        pageCount = { items.size * 1000 }
    )

    // com_bg_style 为 none 时使用浅灰背景，否则解析 bg_color（默认白色）
    val comBgColor = remember(component?.comBgStyle, component?.bgColor) {
        when {
            // Only the exact string "none" selects the fixed background; any other value,
            // including null, goes through parseColor with white as the fallback.
            component?.comBgStyle == "none" -> Color(0xFFF8F9FA)
            else -> ColorUtils.parseColor(component?.bgColor, Color.White)
        }
    }
    // 左右内边距，默认 12
    val marginW = component?.paddingW?.coerceAtLeast(0) ?: 12
    // 上下内边距，默认 0
    val marginH = component?.paddingH?.coerceAtLeast(0) ?: 0
    // 上下外边距
    val marginT = component?.marginTop?.coerceAtLeast(0) ?: 12
    // Negative values are clamped to 0; null falls back to the defaults shown.
    val marginB = component?.marginBottom?.coerceAtLeast(0) ?: 0
    // cornerStyle 为 right 时不使用圆角
    val roundRadius = if (content?.cornerStyle == "right") 0 else content?.roundRadius?.coerceAtLeast(0) ?: 0
    val contentShape = RoundedCornerShape(roundRadius.dp)
    // 根据 picScale 设置宽高比例
    val contentScale = remember(content?.picScale) {
        when (content?.picScale) {
            // picScale holds a code rather than a number, for example 169 becomes 16/9 ≈ 1.78. Any
            // other value, such as the preview's 8, yields null, and the ratio is then taken from
            // the first image.
            43 -> 4f / 3f
            169 -> 16f / 9f
            11 -> 1f
            else -> null
        }
    }

    // 重置 key 由首张图片地址和数量组成，地址或数量变化时重新计算宽高比
    val firstImgUrl = items.firstOrNull()?.imgUrl
    // For example, three items whose first URL is a.png give "a.png_3". Changing either part
    // discards the saved ratio and the loaded flag.
    val resetKey = "${firstImgUrl ?: ""}_${items.size}"
    val aspectRatio = rememberSaveable(resetKey) {
        // Starts at the configured ratio, or 16:9 until the first image reports its size.
        mutableFloatStateOf(contentScale ?: (16f / 9f))
    }
    val aspectLoaded = rememberSaveable(resetKey) {
        // True from the start when picScale fixed the ratio, so onSuccess never overrides a
        // configured ratio.
        mutableStateOf(contentScale != null)
    }

    // Eases the box height over 300 ms when the measured ratio replaces the 16:9 guess, instead of
    // letting it jump.
    val animatedRatio by animateFloatAsState(
        targetValue = aspectRatio.floatValue,
        animationSpec = tween(300),
        label = "aspectRatioAnim"
    )

    // 占位图、错误图和兜底图
    val painter = painterResource(R.mipmap.icon_photo)

    // 指示器高亮颜色，未指定时使用默认 #30CC9D
    val indicatorColor = remember(bgColor) {
        if (bgColor != null) {
            // The same green is passed as parseColor's fallback value.
            ColorUtils.parseColor(bgColor, Color(0xFF30CC9D))
        } else {
            Color(0xFF30CC9D)
        }
    }

    // 多于一张时每3秒自动滚动一次
    if (items.size > 1) {
        // Keyed on the pager state and item count, so the loop restarts when the number of items
        // changes and stops when this leaves composition.
        LaunchedEffect(pagerState, items.size) {
            while (true) {
                delay(3000L)
                // A tick that falls during a user drag is skipped, so auto-scroll does not fight
                // the finger.
                if (!pagerState.isScrollInProgress) {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                }
            }
        }
    }

    // The outer top/bottom padding comes before background, so those margins stay unpainted; the
    // inner padding falls inside the background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = marginT.dp, bottom = marginB.dp)
            .background(comBgColor)
            .padding(horizontal = marginW.dp, vertical = marginH.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The aspect ratio sets the height from the full width, and the clip rounds both the pager
        // and the indicator overlay.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(animatedRatio)
                .clip(contentShape),
            contentAlignment = Alignment.TopStart
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                val itemIndex = page % items.size
                // With 3 items, pages 0–2999 exist and the pager starts at 1500. 1500 % 3 = 0, so
                // the first item shows and about 1500 pages lie on each side.
                val item = items[itemIndex]

                // 通过 Coil 加载图片
                val request = remember(item.imgUrl) {
                    // The request is rebuilt only when this page's URL changes.
                    ImageRequest.Builder(context).data(item.imgUrl).crossfade(true).build()
                }

                // True for every page copy that maps to item 0, not only the initial page.
                val isFirstPage = itemIndex == 0
                AsyncImage(
                    model = request,
                    contentDescription = "轮播图片",
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(
                            role = Role.Button,
                            onClick = {
                                ComponentNavigator.navigateTo(
                                    context = context,
                                    type = item.linkType,
                                    legacyUrl = item.link,
                                    pageUrl = url,
                                    targetId = item.itemId,
                                    appGhId = item.appUsername,
                                    appAppId = item.appId,
                                )
                            }
                        ),
                    placeholder = painter,
                    error = painter,
                    fallback = painter,
                    onSuccess = { state ->
                        // 第一张图片加载成功后，按其固有尺寸更新宽高比（仅一次）
                        if (isFirstPage && !aspectLoaded.value) {
                            // An image 1200 wide and 600 high gives 2.0. A zero size or an unknown
                            // (NaN) size fails the checks below and leaves the ratio unchanged.
                            val intrinsicSize = state.painter.intrinsicSize
                            if (intrinsicSize.width > 0 && intrinsicSize.height > 0) {
                                val actual = intrinsicSize.width / intrinsicSize.height
                                aspectRatio.floatValue = actual
                                // Set only after a usable size, so a failed first load lets a
                                // later success still measure.
                                aspectLoaded.value = true
                            }
                        }
                    },
                    contentScale = ContentScale.Crop
                )
            }
            // 指示器（多于一张时显示）
            if (items.size > 1) {
                // Overlaid at the bottom of the clipped box, on top of the pager.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 8.dp),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    Row(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 6.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        for (i in items.indices) {
                            // Maps the virtual page back to an item index in the same way as the
                            // pager content.
                            val currentIdx = pagerState.currentPage % items.size
                            val isCurrent = (currentIdx == i)
                            // The active dot grows from 6 to 12 dp wide with the default
                            // animation.
                            val width by animateDpAsState(
                                targetValue = if (isCurrent) 12.dp else 6.dp,
                                label = "indicatorWidth"
                            )
                            Box(
                                modifier = Modifier
                                    .width(width)
                                    .height(6.dp)
                                    .background(
                                        color = if (isCurrent) indicatorColor else Color.White.copy(
                                            alpha = 0.6f
                                        ),
                                        shape = RoundedCornerShape(3.dp)
                                    )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Preview with two items and picScale 8, which has no mapping, so the box starts at 16:9 and then
 * takes the first image's ratio. The light-gray background is chosen because comBgStyle is "none".
 */
@Preview(
    name = "SwipeComponent", showBackground = true,
)
@Composable
fun SwipeComponentPreview() {
    SwipeComponent(
        bean = DataBean(
            content = ContentBean(
                picScale = 8,
                cornerStyle = "default",
            ),
            component = ComponentBean(
                bgColor = "#ffffff",
                marginTop = 0,
                paddingW = 12,
                paddingH = 12,
                comBgStyle = "none",
                cornerStyle = "default",
                marginBottom = 0,
            ),
            list = listOf(
                SwipeItemBean(
                    imgUrl = "https://cdn.example/live/1000000001/upload/image/png/20260425/1b4499319f7745229d12b1ad2ffcf86f.png",
                    sortNo = 29,
                    link = "/plug-ins/#/FixupIndex/1000000001?v=1781746117726&templateId=7267",
                    appUsername = "7267",
                ),
                SwipeItemBean(
                    imgUrl = "https://cdn.example/live/1000000001/upload/image/png/20260402/dbc61e08f292451daafa0ec652438d9b.png",
                    sortNo = 29,
                    link = "/plug-ins/#/FixupIndex/1000000001?v=1781746112096&templateId=7640",
                    appUsername = "7640",
                )
            ),
        ),
        url = "https://example.com",
        bgColor = "#30CC9D",
        modifier = Modifier.fillMaxWidth()
    )
}
