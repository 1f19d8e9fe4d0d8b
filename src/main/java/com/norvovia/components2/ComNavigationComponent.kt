/*
 * Renders a paged grid of navigation icons from a DataBean. Items without an image URL are
 * dropped, and the rest are split into pages of lineCount × rowCount. Each page is drawn by
 * NavGridPage as rows of NavItem cells, and tapping a cell hands its link data to
 * ComponentNavigator. When there is more than one page, an optional NavScrollbar sits over the
 * bottom of the grid and reads the same PagerState, so the thumb moves as the user swipes. Card
 * backgrounds can be solid, gradient (built by createGradientBrush) or an image.
 */
package com.norvovia.components2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.norvovia.R
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.SwipeItemBean
import com.norvovia.utils.ColorUtils
import com.norvovia.utils.VueUtils
import app.navigation.ComponentNavigator
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@Preview(name = "ComNavigationComponent Preview", showBackground = true)
@Composable
fun ComNavigationComponentPreview() {
    // 设置一个演示的主题
    MaterialTheme {
    }
}
@Composable
fun ComNavigationComponent(bean: DataBean? = null, source: String? = null, modifier: Modifier = Modifier) {
    val content = bean?.content
    val component = bean?.component
    // The filter is re-run only when the list reference changes; a list with no image URLs leaves
    // navItems empty, and nothing is drawn.
    val navItems = remember(bean?.list) {
        bean?.list?.filter { !it.imgUrl.isNullOrBlank() } ?: emptyList()
    }
    if (navItems.isEmpty()) return

    // lineCount is the number of columns, default 4. rowCount comes from a string, so a missing or
    // non-numeric maxLineNum gives 1. Example: 10 items, 4 columns, 2 rows gives pageSize 8 and
    // pages of 8 and 2 items.
    val lineCount = (content?.lineNum ?: 4).coerceAtLeast(1)
    val rowCount = remember(content?.maxLineNum) {
        content?.maxLineNum?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    }
    val pageSize = lineCount * rowCount
    val pageItems = remember(navItems, pageSize) {
        if (pageSize <= 0) listOf(navItems) else navItems.chunked(pageSize)
    }
    if (pageItems.isEmpty()) return

    // The page count is read through a lambda, so a new chunking changes the pager's size without
    // recreating its state.
    val pagerState = rememberPagerState(pageCount = { pageItems.size })
    val isNoneBg = component?.comBgStyle == "none"
    val bgColor = remember(component?.comBgStyle, component?.bgColor) {
        // Color(Int) reads ARGB, so 0xFFFFFF has zero alpha and the "none" style draws a
        // transparent background.
        if (isNoneBg) Color(0xFFFFFF) else ColorUtils.parseColor(component?.bgColor, Color.White)
    }
    val paddingW = (component?.paddingW ?: 0).coerceAtLeast(0)
    val paddingH = (component?.paddingH ?: 0).coerceAtLeast(0)
    val marginTop = (component?.marginTop ?: 12).coerceAtLeast(0)
    val marginBottom = (component?.marginBottom ?: 0).coerceAtLeast(0)

    // The outer Box holds only the margins. The caller's modifier goes on the inner Column, which
    // holds the background and the inner padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = marginTop.dp, bottom = marginBottom.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 1. 背景容器：仅根据pager高度决定整体高度
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(bgColor)
                .padding(horizontal = paddingW.dp, vertical = paddingH.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth()) { pageIndex ->
                NavGridPage(items = pageItems[pageIndex], columns = lineCount, rowCount = rowCount, content = content, source = source)
            }
        }

        // 2. 水平滚动条：叠加到背景容器底部
        if (pageItems.size > 1 && content?.showBottomLine == true) {
            NavScrollbar(
                pageCount = pageItems.size,
                state = pagerState,
                trackColor = content.defaultColor,
                thumbColor = content.progressColor,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 2.dp)
            )
        }
    }
}

@Composable
fun NavGridPage(items: List<SwipeItemBean>, columns: Int, rowCount: Int, content: ContentBean?, source: String?) {
    val context = LocalContext.current
    // Items are cut into rows of `columns`; a page always holds at most columns × rowCount items.
    val rows = remember(items, columns) { items.chunked(columns) }
    val spacingPx = (content?.navPading ?: 8).coerceAtLeast(0)
    val cardBgStyle = content?.cardBgStyle
    val cardShape = RoundedCornerShape((content?.cardBgRadius ?: 0).coerceAtLeast(0).dp)
    // The modifier is rebuilt only when one of the listed style inputs changes. The "img" style
    // falls to the else branch, so the card is transparent and the image supplies the background.
    val cardModifier = remember(
        cardBgStyle,
        content?.cardBgColor,
        content?.gradientStartColor,
        content?.gradientEndColor,
        content?.gradientDefaultEndColor,
        content?.gradientAngle,
        cardShape
    ) {
        when (cardBgStyle) {
            "solid" -> Modifier.background(
                color = ColorUtils.parseColor(content?.cardBgColor, Color(0xFFFFFF)),
                shape = cardShape
            )

            "gradient" -> {
                val startColor = ColorUtils.parseColor(content?.gradientStartColor, Color.White)
                val endColor = ColorUtils.parseColor(content?.gradientEndColor ?: content?.gradientDefaultEndColor, Color.White)
                val angle = (content?.gradientAngle ?: 0).toFloat()
                // drawWithCache keeps the brush until the size changes. A zero-sized layout still
                // has to return a draw result, so an empty onDrawBehind is used.
                Modifier.drawWithCache {
                    if (size.width > 0f && size.height > 0f) {
                        val brush = createGradientBrush(startColor, endColor, angle, size)
                        onDrawBehind { drawRect(brush) }
                    } else {
                        onDrawBehind { }
                    }
                }
            }

            else -> Modifier.background(Color(0xFFFFFF), cardShape)
        }
    }
    val cardImgUrl = if (cardBgStyle == "img") content?.cardImgUrl?.takeIf { it.isNotBlank() } else null
    // The 44 default must match the one in NavItem, because the page height below assumes the icon
    // is this percent of the cell width.
    val imgSizePercent = content?.navImgWidth ?: 44
    val navSize = (content?.navSize ?: 14).coerceAtLeast(0)

    // The clip comes before cardModifier, so the solid, gradient and image backgrounds all get the
    // rounded corners.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .then(cardModifier),
    ) { ->
        val imgSizeDpWhenFull = maxWidth / columns * (imgSizePercent / 100f)
        // Each cell's height is the icon width + one text line at 1.2 × font size + 24dp. The 24dp
        // is NavItem's 8dp top padding, 8dp gap and 8dp bottom padding. Example: 360dp wide, 4
        // columns, 44%, 14sp gives 39.6 + 16.8 + 24 = 80.4dp.
        val textHeightDp = (navSize * 1.2f).dp
        val itemHeightDp = imgSizeDpWhenFull + textHeightDp + 24.dp
        // rowCount rows have rowCount − 1 gaps, plus 20dp for the Column's vertical padding. With
        // 2 rows and 8dp spacing: 160.8 + 8 + 20 = 188.8dp.
        val pageHeightDp = itemHeightDp * rowCount + spacingPx.dp * (rowCount - 1) + 20.dp

        if (!cardImgUrl.isNullOrBlank()) {
            // The image is declared before the Column, so it draws underneath the items and fills
            // the clipped box.
            AsyncImage(
                model = remember(cardImgUrl) {
                    ImageRequest.Builder(context)
                        .data(cardImgUrl)
                        .crossfade(true)
                        .build()
                },
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(pageHeightDp)
                .padding(vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(spacingPx.dp)
        ) {
            // Each row is keyed by its first item's id, falling back to the row's hash, so cell
            // state follows items rather than positions.
            rows.forEach { rowItems ->
                key(rowItems.firstOrNull()?.itemId ?: rowItems.hashCode()) {
                    // weight(1f) splits the fixed page height evenly among the rows and filler
                    // spacers.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        rowItems.forEach { item ->
                            key(item.itemId ?: item.hashCode()) {
                                NavItem(
                                    item = item,
                                    content = content,
                                    source = source,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                        // Spacers fill the missing cells of a short last row, so every cell stays
                        // 1/columns wide. A row of 2 in 4 columns gets 2 spacers.
                        repeat(columns - rowItems.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
            // Empty rows are filled with spacers so a short page keeps the same row height as a
            // full one.
            repeat((rowCount - rows.size).coerceAtLeast(0)) {
                Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
            }
        }
    }
}

@Composable
fun NavItem(
    item: SwipeItemBean,
    content: ContentBean?,
    source: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val imageRequest = remember(item.imgUrl) {
        ImageRequest.Builder(context)
            .data(item.imgUrl)
            .crossfade(true)
            .build()
    }
    // Coil shows the same icon while loading, on error, and when the data is null.
    val placeholderPainter = painterResource(id = R.mipmap.icon_photo)
    // The value is a percent of the cell width despite the name. For example, 44 makes the image
    // 44% of the cell wide and, through aspectRatio(1f), just as tall.
    val imageSizePx = (content?.navImgWidth ?: 44).toFloat()
    val imageShape = RoundedCornerShape(VueUtils.roundRadiusToPercent(content?.roundRadius))
    val navSize = (content?.navSize ?: 14).coerceAtLeast(0)
    val textColor = remember(content?.textColor) {
        ColorUtils.parseColor(content?.textColor, Color(0xFF666666))
    }
    // Only the exact value "bold" gives a heavier weight, and it maps to ExtraBold rather than
    // Bold.
    val fontWeight = if (content?.textWeight == "bold") FontWeight.ExtraBold else FontWeight.Normal

    // fillMaxHeight takes the row's weighted height, so the whole cell, not just the icon, is
    // tappable.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clickable(role = Role.Button) {
                ComponentNavigator.navigateTo(
                    context = context,
                    type = item.linkType,
                    legacyUrl = item.link,
                    pageUrl = source,
                    targetId = item.itemId,
                    appGhId = item.appUsername,
                    appAppId = item.appId
                )
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AsyncImage(
                model = imageRequest,
                contentDescription = item.title,
                modifier = Modifier
                    .fillMaxWidth(fraction = imageSizePx / 100f)
                    .aspectRatio(1f)
                    .clip(imageShape),
                contentScale = ContentScale.Crop,
                placeholder = placeholderPainter,
                error = placeholderPainter,
                fallback = placeholderPainter
            )
            Text(
                text = item.title.orEmpty(),
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = textColor,
                    fontSize = navSize.sp,
                    fontWeight = fontWeight
                ),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
fun NavScrollbar(
    pageCount: Int,
    state: PagerState,
    trackColor: String?,
    thumbColor: String?,
    modifier: Modifier = Modifier
) {
    // The track and thumb use the same fallback color when their strings don't parse.
    val track = remember(trackColor) {
        ColorUtils.parseColor(trackColor, Color(0xFF202124))
    }
    val thumb = remember(thumbColor) {
        ColorUtils.parseColor(thumbColor, Color(0xFF202124))
    }

    val tabWidthDp = 30.dp
    val tabHeightDp = 6.dp
    // Each page gets an equal share of the 30dp track. For example, 3 pages give a thumb 10dp
    // wide.
    val thumbWidthFractionRow = (1f / pageCount).coerceIn(0f, 1f)
    val density = LocalDensity.current

    Box(
        modifier = modifier
            .width(tabWidthDp)
            .height(tabHeightDp)
            .clip(RoundedCornerShape(6.dp))
            .background(track),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(thumbWidthFractionRow)
                .fillMaxHeight()
                .offset {
                    // Reading the pager inside the offset lambda defers the read to layout, so
                    // swiping moves the thumb without recomposing. The clamp keeps the thumb
                    // within the track. With 3 pages at position 1.5, the offset is 1.5 × 1/3 × 30
                    // = 15dp, and it reaches at most 20dp.
                    val scrollPercentage = (state.currentPage + state.currentPageOffsetFraction)
                        .coerceIn(0f, (pageCount - 1).toFloat())
                    IntOffset((scrollPercentage * thumbWidthFractionRow * tabWidthDp.value).dp.roundToPx(), 0)
                }
                .background(thumb)
        )
    }
}
/**
 * 根据渐变角度和尺寸创建Brush渐变
 * 角度参数：0°=从下到上，90°=从左到右，180°=从上到下，270°=从右到左
 */
fun createGradientBrush(
    startColor: Color,
    endColor: Color,
    angle: Float,
    size: Size
): Brush {
    // 将角度转换为弧度
    val radians = Math.toRadians(angle.toDouble())

    // 角度转换（0°=从下到上，90°=从左到右）
    val dx = sin(radians).toFloat()
    // Screen y grows downward, so negating cos makes 0° point up. At 90° the direction is (1, 0).
    val dy = -cos(radians).toFloat()  // 使用负cos，使0°为从下到上

    // 矩形中心点
    val centerX = size.width / 2f
    // The line runs through the center, so the gradient stays symmetric about the rectangle's
    // middle.
    val centerY = size.height / 2f

    // 计算矩形在渐变方向上投影长度的一半
    val maxDistance = (abs(size.width * dx) + abs(size.height * dy)) / 2f

    // 计算起点和终点
    val startX = centerX - dx * maxDistance
    // maxDistance is half the rectangle's width measured along the direction, so the end points
    // line up with the outermost corners. Example: 200×100 at 90° gives maxDistance 100, start
    // (0,50), end (200,50).
    val startY = centerY - dy * maxDistance
    val endX = centerX + dx * maxDistance
    val endY = centerY + dy * maxDistance

    return Brush.linearGradient(
        colors = listOf(startColor, endColor),
        start = Offset(startX, startY),
        end = Offset(endX, endY)
    )
}
