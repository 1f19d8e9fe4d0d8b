/*
 * Renders an image-ad block from a DataBean with Jetpack Compose, picking by the bean's type a
 * one-, two- or three-column grid, a big-image-plus-small-row layout, or a horizontally scrolling
 * row. imageAdsComponent resolves background, padding, corner radius, spacing and an aspect ratio,
 * then passes them to a layout function that places each item through imageAdsItem, which loads
 * the image with Coil and navigates on click. The aspect ratio is shared state. It starts from
 * picScale or a default of 2, and with no preset the first item's loaded image reports its own
 * width/height ratio once, which is then animated into every item's height. Preview functions feed
 * sample data through the same entry point.
 */
package com.norvovia.components2

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.navigation.ComponentNavigator
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import com.norvovia.R
import com.norvovia.bean.ComponentBean
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.SwipeItemBean
import com.norvovia.utils.ColorUtils
import coil3.request.ImageRequest
import coil3.request.crossfade

/** 创建比例浮点状态 */
private fun createRatioFloatState(initialRatio: Float?) = mutableFloatStateOf(initialRatio ?: 2f)
/** 创建是否已有比例标记 */
private fun createHasRatioState(initialRatio: Float?) = mutableStateOf(initialRatio != null)


/**
 * Previews type 4: with the three sample items this shows one big image followed by a row of two
 * smaller ones.
 */
@Preview(name = "ImageAdsComponent - 一大三小", showBackground = true)
@Composable
private fun PreviewBigSmall() {
    imageAdsComponent(
        bean = createPreviewData(4),
        title = "https://example.com",
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Previews type 6: the three sample items in a horizontal row, each 259dp wide.
 */
@Preview(name = "ImageAdsComponent - 大图滑动", showBackground = true)
@Composable
private fun PreviewScroll() {
    imageAdsComponent(
        bean = createPreviewData(6),
        title = "https://example.com",
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Previews type 1: each sample item on its own full-width row.
 */
@Preview(name = "ImageAdsComponent - 一行一张", showBackground = true)
@Composable
private fun PreviewSingle() {
    imageAdsComponent(
        bean = createPreviewData(1),
        title = "https://example.com",
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Previews type 2: two items in the first row, then one item beside an empty Spacer cell.
 */
@Preview(name = "ImageAdsComponent - 一行两张", showBackground = true)
@Composable
private fun PreviewTwo() {
    imageAdsComponent(
        bean = createPreviewData(2),
        title = "https://example.com",
        modifier = Modifier.fillMaxWidth()
    )
}

/** 构建网格布局 */
@Composable
private fun imageAdsGridLayout(
    list: List<SwipeItemBean>,
    columns: Int,
    ratio: Float,
    spacing: Int,
    shape: RoundedCornerShape,
    fallback: Painter,
    context: Context,
    title: String?,
    onRatio: ((Float) -> Unit)?,
) = BoxWithConstraints { gridLayoutContent(columns, spacing, ratio, list, shape, fallback, context, title, onRatio, this) }

/**
 * Splits the box's maxWidth into equal cells. Every cell shares one height derived from the cell
 * width and the shared ratio.
 */
@Composable
private fun gridLayoutContent(
    columns: Int, spacing: Int, ratio: Float, list: List<SwipeItemBean>,
    shape: RoundedCornerShape, fallback: Painter, context: Context, title: String?,
    onRatio: ((Float) -> Unit)?, scope: BoxWithConstraintsScope,
) {
    val width = scope.maxWidth
    // Subtracts the gaps between cells before dividing, matching the Row's spacedBy layout. For
    // example, 360dp with spacing 8 and 3 columns gives (360 - 16) / 3 ≈ 114.67dp.
    val itemWidth = when (columns) {
        2 -> (width - spacing.dp) / 2
        3 -> (width - spacing.dp * 2) / 3
        else -> width
    }
    // Only the height uses itemWidth, because Row cells are sized by weight. A 176dp cell at ratio
    // 16/9 gets 99dp; a non-positive ratio falls back to 211dp.
    val height = if (ratio > 0f) itemWidth / ratio else 211.dp

    Column(verticalArrangement = Arrangement.spacedBy(spacing.dp)) {
        // chunked never yields an empty chunk, so 7 items in 3 columns become rows of 3, 3 and 1.
        // The key uses the first itemId, or the row's hash when that is null.
        list.chunked(columns).forEachIndexed { rowIdx: Int, rowItems: List<SwipeItemBean> ->
            key(rowItems.firstOrNull()?.itemId ?: rowItems.hashCode()) {
                // With one column each chunk holds exactly one item, so first() always finds one.
                if (columns == 1) {
                    // Only the first row reports its image ratio, so the shared ratio follows the
                    // top image.
                    imageAdsItem(
                        rowItems.first(), Modifier.fillMaxWidth().height(height), shape, fallback, context, title,
                        if (rowIdx == 0) onRatio else null
                    )
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(spacing.dp)) {
                        rowItems.forEachIndexed { colIdx: Int, item: SwipeItemBean ->
                            key(item.itemId ?: item.hashCode()) {
                                // Only the top-left cell passes onRatio; every other cell passes
                                // null.
                                imageAdsItem(
                                    item, Modifier.weight(1f).height(height), shape, fallback, context, title,
                                    if (rowIdx == 0 && colIdx == 0) onRatio else null
                                )
                            }
                        }
                        // Fills the empty slots of a short last row. One item in 3 columns gets 2
                        // Spacers and keeps a third of the width instead of stretching.
                        repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

/** 渲染图片广告单项 */
@Composable
internal fun imageAdsItem(
    item: SwipeItemBean, modifier: Modifier, shape: RoundedCornerShape,
    fallback: Painter, context: Context, title: String?, onRatio: ((Float) -> Unit)?,
) {
    // The fallback painter shows while loading, on error and for null data. onSuccess skips sizes
    // without a positive width and height. Otherwise it reports width / height, so a 750x375 image
    // reports 2.0.
    AsyncImage(
        model = remember(item.imgUrl) {
            ImageRequest.Builder(context).data(item.imgUrl).crossfade(true).build()
        },
        contentDescription = "图片广告",
        modifier = modifier.clip(shape).clickable(role = Role.Image) {
            // Hands the item's link fields and the component title to the navigator; nothing here
            // reads the outcome.
            ComponentNavigator.navigateTo(context, item.linkType, item.link, title, item.itemId, item.appUsername, item.appId)
        },
        error = fallback, fallback = fallback, placeholder = fallback,
        contentScale = ContentScale.Crop,
        onSuccess = { state: AsyncImagePainter.State.Success ->
            val sz = state.painter.intrinsicSize
            if (sz.width > 0 && sz.height > 0) onRatio?.invoke(sz.width / sz.height)
        }
    )
}

/** 滚动布局 */
@Composable
private fun imageAdsScrollLayout(
    list: List<SwipeItemBean>,
    width: Float,
    ratio: Float,
    spacing: Int,
    shape: RoundedCornerShape,
    fallback: Painter,
    context: Context,
    title: String?,
    onRatio: ((Float) -> Unit)?,
) {
    // Works in Float dp. Width 145 at ratio 2 gives 72.5dp, and width 259 at 16/9 gives about
    // 145.7dp. A non-positive ratio gives 211dp.
    val height = if (ratio > 0f) width / ratio else 211f
    LazyRow(horizontalArrangement = Arrangement.spacedBy(spacing.dp)) {
        // Builds the LazyListScope lambda and invokes it at once with the LazyRow's own scope as
        // receiver.
        RoundedLazyListContent(list, width, height, shape, fallback, context, title, onRatio)(this)
    }
}

/** 向 LazyListScope 添加滚动布局条目 */
private fun scrollLayoutItems(
    list: List<SwipeItemBean>,
    width: Float, height: Float, shape: RoundedCornerShape,
    fallback: Painter, context: Context, title: String?,
    onRatio: ((Float) -> Unit)?, scope: LazyListScope,
) {
    // Items are index-based with no key. Only index 0 reports its image ratio.
    scope.items(list.size) { idx ->
        val item = list[idx]
        imageAdsItem(
            item,
            Modifier.width(width.dp).height(height.dp),
            shape, fallback, context, title,
            if (idx == 0) onRatio else null
        )
    }
}


/** 构建测试用组件数据，复用真实 imageAdsComponent 渲染 */
private fun createPreviewData(type: Int): DataBean {
    // picScale 12 matches no preset, so previews start at ratio 2 and then adopt the first loaded
    // image's ratio. cardMargin 8 becomes 8dp spacing.
    val content = ContentBean(cornerStyle = "default", cardMargin = 8, picScale = 12)
    val component = ComponentBean("#ffffff", 0, 12, 12, "none", "default", 0)
    val img1 = "https://images.example/live/upload/image/jpeg/20260522/d7073aae7f1c4814ae3bbea1b6d5ff3f.jpeg"
    val img2 = "https://images.example/live/upload/image/png/20260522/c1914c468abd479f85033de1bcd8c565.png"
    val img3 = "https://images.example/live/upload/image/png/20260522/61a720e59aa847a6884630ab6b00414f.png"
    val list1 = SwipeItemBean(imgUrl = img1, linkType = 4, link = "/live/page/goodsDetail?goodsId=203972", appUsername = "203972")
    val list2 = SwipeItemBean(imgUrl = img2, linkType = 4, link = "/live/page/goodsDetail?goodsId=203946", appUsername = "203946")
    val list3 = SwipeItemBean(imgUrl = img3, linkType = 4, link = "/live/page/goodsDetail?goodsId=203949", appUsername = "203949")

    // Only three items, so the type 4 preview forms a single big-plus-two group.
    val list = listOf(list1,list2,list3)

    return DataBean(type = type, content = content, component = component, list = list)
}


/**
 * Entry point. It draws nothing when bean is null or no item has a non-blank imgUrl. A null type
 * counts as 1, and unknown types fall back to the single-column grid.
 */
@Composable
fun imageAdsComponent(
    bean: DataBean? = null,
    title: String? = null,
    modifier: Modifier = Modifier
) {
    val context: Context = LocalContext.current
    // 解包数据
    val component = bean?.component
    val content = bean?.content
    // Items with blank URLs are dropped before layout, so index-based ratio reporting refers only
    // to displayable items. The filter reruns only when the list changes.
    val itemList = remember(bean?.list) { bean?.list?.filter { !it.imgUrl.isNullOrBlank() } ?: emptyList() }

    // 无图片不渲染
    if (itemList.isEmpty()) return

    val type = bean?.type ?: 1

    // 解析样式
    val bgColor = remember(component?.comBgStyle, component?.bgColor) {
        // Color(0x00FFFFFF) has zero alpha, so comBgStyle "none" leaves the background
        // transparent. Otherwise bgColor is parsed with white as the default.
        if (component?.comBgStyle == "none") Color(0x00FFFFFF)
        else ColorUtils.parseColor(component?.bgColor, Color.White)
    }
    // Negative values clamp to 0. Null values default to 12, 0, 12 and 0 dp in the order of the
    // four lines.
    val paddingW = component?.paddingW?.coerceAtLeast(0) ?: 12
    val paddingH = component?.paddingH?.coerceAtLeast(0) ?: 0
    val marginTop = component?.marginTop?.coerceAtLeast(0) ?: 12
    val marginBottom = component?.marginBottom?.coerceAtLeast(0) ?: 0

    // 解析内容样式
    val cornerRadius = if (content?.cornerStyle == "right") 0 else (content?.roundRadius?.coerceAtLeast(0) ?: 0)
    // cornerStyle "right" forces square corners whatever roundRadius holds.
    val shape = RoundedCornerShape(cornerRadius.dp)
    val spacing = content?.cardMargin?.coerceAtLeast(0) ?: 0

    // 比例（可通过回调更新）
    val initialRatio = remember(content?.picScale) {
        // 169 maps to 16:9 (about 1.78), 11 to 1, and 43 to 4/3 (about 1.33). Any other value or
        // null yields null.
        when (content?.picScale) {
            169 -> 16f / 9f; 11 -> 1f; 43 -> 4f / 3f; else -> null
        }
    }
    // Keyed on initialRatio, so a new preset creates fresh states. Without a preset, ratio starts
    // at 2 and hasRatio at false.
    var ratioFloatHolder = rememberSaveable(initialRatio) { createRatioFloatState(initialRatio) }
    var hasRatioHolder = rememberSaveable(initialRatio) { createHasRatioState(initialRatio) }
    var ratioFloat by ratioFloatHolder
    var hasRatio by hasRatioHolder

    // Accepts only the first positive ratio when no preset exists and ignores later calls, so
    // later images never relayout the block. A first image of 1080x540 sets the ratio to 2.0.
    fun onRatioChanged(ratio: Float) {
        if (!hasRatio && ratio > 0f) {
            ratioFloat = ratio; hasRatio = true
        }
    }

    // Height changes animate over 300ms, so layouts recompose with intermediate ratios.
    val ratio by animateFloatAsState(
        targetValue = ratioFloat,
        animationSpec = tween(300),
        label = "imageRatioAnim"
    )


    val fallback = painterResource(R.mipmap.icon_photo)

    // 布局
    Column(
        modifier = modifier.fillMaxWidth()
            .padding(top = marginTop.dp, bottom = marginBottom.dp)
            .background(bgColor)
            .padding(horizontal = paddingW.dp, vertical = paddingH.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Types 5 and 6 differ only in item width, 145 versus 259 dp.
        when (type) {
            1 -> imageAdsGridLayout(itemList, 1, ratio, spacing, shape, fallback, context, title, ::onRatioChanged)
            2 -> imageAdsGridLayout(itemList, 2, ratio, spacing, shape, fallback, context, title, ::onRatioChanged)
            3 -> imageAdsGridLayout(itemList, 3, ratio, spacing, shape, fallback, context, title, ::onRatioChanged)
            4 -> imageAdsBigSmallLayout(itemList, ratio, spacing, shape, fallback, context, title, ::onRatioChanged)
            5 -> imageAdsScrollLayout(itemList, 145f, ratio, spacing, shape, fallback, context, title, ::onRatioChanged)
            6 -> imageAdsScrollLayout(itemList, 259f, ratio, spacing, shape, fallback, context, title, ::onRatioChanged)
            else -> imageAdsGridLayout(itemList, 1, ratio, spacing, shape, fallback, context, title, ::onRatioChanged)
        }
    }
}



/** 构建一大三小布局 */
@Composable
private fun imageAdsBigSmallLayout(
    list: List<SwipeItemBean>, ratio: Float, spacing: Int,
    shape: RoundedCornerShape, fallback: Painter, context: Context, title: String?, onRatio: ((Float) -> Unit)?,
) = BoxWithConstraints { bigSmallLayoutContent(ratio, spacing, list, shape, fallback, context, title, onRatio, this) }

/**
 * Each group of up to three items shows one full-width image followed by a row of up to two
 * images. Example: width 360 at ratio 2 gives a 180dp big image and 90dp small ones. Unlike the
 * grid, no guard here covers a non-positive ratio.
 */
@Composable
private fun bigSmallLayoutContent(
    ratio: Float, spacing: Int, list: List<SwipeItemBean>,
    shape: RoundedCornerShape, fallback: Painter, context: Context, title: String?,
    onRatio: ((Float) -> Unit)?, scope: BoxWithConstraintsScope,
) {
    val w = scope.maxWidth
    val bigH = w / ratio
    val smallH = bigH / 2

    Column(verticalArrangement = Arrangement.spacedBy(spacing.dp)) {
        // Five items become [1,2,3] and [4,5]. The second group shows item 4 big, then item 5
        // beside a Spacer.
        list.chunked(3).forEachIndexed { rowIdx: Int, rowItems: List<SwipeItemBean> ->
            key(rowItems.firstOrNull()?.itemId ?: rowItems.hashCode()) {
                // 大图
                val big: SwipeItemBean = rowItems[0]
                // Only the first group's big image reports its ratio.
                imageAdsItem(
                    big, Modifier.fillMaxWidth().height(bigH), shape, fallback, context, title,
                    if (rowIdx == 0) onRatio else null
                )

                // 小图行
                if (rowItems.size > 1) {
                    // A group holding a single item gets no small row.
                    Row(horizontalArrangement = Arrangement.spacedBy(spacing.dp)) {
                        rowItems.drop(1).forEach { item: SwipeItemBean ->
                            key(item.itemId ?: item.hashCode()) {
                                imageAdsItem(item, Modifier.weight(1f).height(smallH), shape, fallback, context, title, null)
                            }
                        }
                        // A group of two has one small image, so one Spacer keeps it at half
                        // width.
                        repeat(2 - (rowItems.size - 1)) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}



/**
 * Names the LazyListScope receiver lambda that the same-named function below builds for
 * imageAdsScrollLayout.
 */
private typealias RoundedLazyListContent = LazyListScope.() -> Unit

/** 滚动布局 LazyRow 的内容 */
private fun RoundedLazyListContent(
    list: List<SwipeItemBean>,
    width: Float,
    height: Float,
    shape: RoundedCornerShape,
    fallback: Painter,
    context: Context,
    title: String?,
    onRatio: ((Float) -> Unit)?,
): RoundedLazyListContent = { scrollLayoutItems(list, width, height, shape, fallback, context, title, onRatio, this) }
