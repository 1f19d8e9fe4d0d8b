/*
 * Renders a vertical list of images, each overlaid with invisible tap areas positioned by
 * percentage coordinates that open links through ComponentNavigator. ComHotzonesComponent reads
 * spacing, background and corner settings from the DataBean, drops entries without an image URL,
 * and passes each image to HotzoneImageItem. HotzoneImageItem chooses the image height from the
 * first hot zone's scale, a configured picScale, or the loaded image's own proportions, and
 * animates changes to that height. The tap boxes are sized from the same width and the animated
 * height, so they follow the image as it resizes. sampleBean feeds the preview, and
 * boxContentBridge wraps one image item in a horizontally shifted box.
 */
package com.norvovia.components2

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.norvovia.R
import com.norvovia.bean.ComponentBean
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.HotzoneBean
import com.norvovia.bean.SwipeItemBean
import com.norvovia.utils.ColorUtils
import app.navigation.ComponentNavigator
import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** 预览用示例数据（热区切图组件） */
internal fun sampleBean() = DataBean(
    content = ContentBean(
        cardMargin = 8,
        cornerStyle = "right",
        roundRadius = 12,
    ),
    component = ComponentBean(
        bgColor = "#ffffff",
        marginTop = 0,
        paddingW = 12,
        paddingH = 12,
        comBgStyle = "none",
        layout = "default",
        marginBottom = 0,
    ),
    list = listOf(
        SwipeItemBean(
            imgUrl = "https://img.example/live/1000000001/upload/image/jpg/20260309/05bb5ad73b274b6ab635907241434db9.jpg",
            hotzones = listOf(
                HotzoneBean(
                    50f, 25f, 0f, 0f,
                    "/plug-ins/#/FixupIndex/1000000001?v=1781747280128&templateId=6270",
                    0, 0.67f, "6270", 29,
                ),
                HotzoneBean(
                    50f, 25f, 50f, 0f,
                    "/plug-ins/#/FixupIndex/1000000001?v=1781747303551&templateId=6244",
                    1, 0.67f, "6244", 29,
                ),
                HotzoneBean(
                    50f, 25f, 0f, 25f,
                    "/live/m/memberPoints/index?zbid=1000000001",
                    2, 0.67f, "0", 10,
                ),
                HotzoneBean(
                    50f, 25f, 50f, 25f,
                    "/live/m/newUserGift?zbid=1000000001",
                    3, 0.67f, "0", 35,
                ),
                HotzoneBean(
                    50f, 25f, 0f, 50f,
                    "/plug-ins/#/SortIndex/1000000001?zbid=1000000001&classId=1550",
                    4, 0.67f, "1550", 13,
                ),
                HotzoneBean(
                    50f, 25f, 50f, 50f,
                    "/live/page/944944985",
                    5, 0.67f, "944944985", 1,
                ),
                HotzoneBean(
                    50f, 25f, 0f, 75f,
                    "/live/page/goodsDetail?goodsId=203972",
                    6, 0.67f, "203972", 4,
                ),
                HotzoneBean(
                    50f, 25f, 50f, 75f,
                    "/live/channelpage-683",
                    7, 0.67f, "683", 2,
                ),
            ),
        ),
        SwipeItemBean(
            imgUrl = "https://img.example/live/1000000001/upload/image/png/20260625/8d8be8029cf74cc3bb243bc9e993f1b9.png",
            hotzones = emptyList(),
        ),
    ),
)

/**
 * 热区切图组件
 *
 * 渲染逻辑：
 * - 遍历每张图片，若 hotzones 不为空则按百分比坐标基于容器尺寸渲染透明点击区域
 * - 热区按钮无文字、无图，仅响应点击跳转
 *
 * 图片宽高比规则：
 * - 有热区且首个热区 scale > 0：高度 = 宽度 / scale
 * - 否则高度 = 宽度 / 宽高比；宽高比初始取 picScale（169=16:9，43=4:3，11=1:1），未配置时为 2:1
 * - 无热区且未配置 picScale 时，图片加载成功后改用图片实际宽高比
 */
@Composable
fun ComHotzonesComponent(
    bean: DataBean? = null,
    title: String? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val component = bean?.component
    val content = bean?.content
    // Keyed on the list so the filter reruns only when the data changes; entries with a null or
    // blank imgUrl are dropped before any layout.
    val list = remember(bean?.list) {
        bean?.list?.filter { !it.imgUrl.isNullOrBlank() } ?: emptyList()
    }
    // With no usable image the component composes nothing, not even its margins or background.
    if (list.isEmpty()) return

    // A comBgStyle of "none" always wins over bgColor; otherwise an unparsable or missing bgColor
    // falls back to white.
    val backgroundColor = remember(component?.comBgStyle, component?.bgColor) {
        if (component?.comBgStyle == "none") {
            Color.Transparent
        } else {
            ColorUtils.parseColor(component?.bgColor, Color.White)
        }
    }
    // Missing values take these defaults (12 horizontal padding, 0 vertical, 12 top margin, 0
    // bottom), and negative values are clamped to 0.
    val paddingW = component?.paddingW?.coerceAtLeast(0) ?: 12
    val paddingH = component?.paddingH?.coerceAtLeast(0) ?: 0
    val marginTop = component?.marginTop?.coerceAtLeast(0) ?: 12
    val marginBottom = component?.marginBottom?.coerceAtLeast(0) ?: 0
    // cornerStyle="right" 时显示为直角。
    val cornerRadius = if (content?.cornerStyle == "right") {
        0
    } else {
        // With the default style a null or negative roundRadius also gives square corners.
        content?.roundRadius?.coerceAtLeast(0) ?: 0
    }
    val imageShape = RoundedCornerShape(cornerRadius.dp)
    val cardMargin = content?.cardMargin?.coerceAtLeast(0) ?: 0
    // One painter serves as placeholder, error and fallback image for every item.
    val placeholder = painterResource(R.mipmap.icon_photo)

    // The first padding sits outside the background as margin; the second sits inside it as
    // padding around the images.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = marginTop.dp, bottom = marginBottom.dp)
            .background(backgroundColor)
            .padding(horizontal = paddingW.dp, vertical = paddingH.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // cardMargin is applied only between images: the last item gets 0 so no gap follows the
        // list.
        list.forEachIndexed { index, item ->
            HotzoneImageItem(
                bean = item,
                shape = imageShape,
                placeholder = placeholder,
                title = title,
                bottomMarginDp = if (index == list.lastIndex) 0 else cardMargin,
                cardPicScale = content?.picScale,
            )
        }
    }
}

/** 单张热区图片与其透明点击层 */
@Composable
fun HotzoneImageItem(
    bean: SwipeItemBean,
    shape: RoundedCornerShape,
    placeholder: Painter,
    title: String?,
    bottomMarginDp: Int,
    cardPicScale: Int?,
) {
    val context = LocalContext.current
    // Hot zones without a linkType are discarded, and the rest are ordered by sort with null
    // treated as 0, so "first" below means the lowest sort value.
    val hotzones = remember(bean.hotzones) {
        bean.hotzones
            ?.filter { it.linkType != null }
            ?.sortedBy { it.sort ?: 0 }
            ?: emptyList()
    }
    // Used to decide both the height source and whether the loaded image may set the aspect ratio.
    val hasHotzones = hotzones.isNotEmpty()
    // 取首个热区的 scale，仅 > 0 时有效。
    val hotzoneScale = hotzones.firstOrNull()
        ?.scale
        ?.takeIf { it > 0f }

    // content.picScale（169=16:9，43=4:3，11=1:1，其他/null=未配置）
    val configuredAspectRatio = remember(cardPicScale) {
        // Any other value, including null, leaves the ratio unconfigured, which allows the image
        // itself to supply it.
        when (cardPicScale) {
            169 -> 16f / 9f
            43 -> 4f / 3f
            11 -> 1f
            else -> null
        }
    }
    // 当前宽高比（初始取配置值，未配置为 2:1；可被实测值更新）
    var measuredAspectRatio by rememberSaveable(bean.imgUrl) {
        // Saved per image URL: it survives recreation and resets when the URL changes. For
        // example, with no picScale and a 360dp width the height starts at 360 / 2 = 180dp.
        mutableFloatStateOf(configuredAspectRatio ?: 2f)
    }
    // Starts true when picScale is configured, which stops onSuccess from replacing the configured
    // ratio with the image's own.
    var hasMeasured by rememberSaveable(bean.imgUrl) { mutableStateOf(configuredAspectRatio != null) }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = bottomMarginDp.dp),
    ) {
        val maxWidth = maxWidth
        // Example: maxWidth 360dp with scale 0.67 gives about 537.3dp; with picScale 169 it gives
        // 360 / 1.778 = 202.5dp. When hot zones exist but lack a valid scale, the stored ratio is
        // used, and it is never measured because onSuccess requires no hot zones.
        val imageHeight by animateDpAsState(
            targetValue = if (hasHotzones && hotzoneScale != null && hotzoneScale > 0f) {
                // 有热区且有 scale：按热区比例（maxWidth / scale）
                maxWidth / hotzoneScale
            } else {
                // 否则按当前宽高比
                maxWidth / measuredAspectRatio
            },
            animationSpec = tween(durationMillis = 300),
            label = "imageHeightAnim",
        )

        // Rebuilt only when the URL changes, so recomposition during the height animation does not
        // start a new request.
        val request = remember(bean.imgUrl) {
            ImageRequest.Builder(context)
                .data(bean.imgUrl)
                .crossfade(true)
                .build()
        }

        // Crop fills the computed height, so the image may be trimmed when its own proportions
        // differ from the chosen ratio.
        AsyncImage(
            model = request,
            contentDescription = "热区图片",
            modifier = Modifier
                .fillMaxWidth()
                .height(imageHeight)
                .clip(shape),
            placeholder = placeholder,
            error = placeholder,
            fallback = placeholder,
            contentScale = ContentScale.Crop,
            onSuccess = { success ->
                if (!hasHotzones && !hasMeasured) {
                    // Example: a 1200 by 800 image gives 1.5, so at 360dp wide the height animates
                    // from 180dp to 240dp over 300ms.
                    val intrinsic = success.painter.intrinsicSize
                    // A zero or unknown size is skipped, which keeps the division from producing
                    // infinity or NaN.
                    if (intrinsic.width > 0 && intrinsic.height > 0) {
                        measuredAspectRatio = intrinsic.width / intrinsic.height
                        hasMeasured = true
                    }
                }
            },
        )
        // 有热区：在固定大小容器上渲染百分比定位的透明点击按钮
        if (hasHotzones && hotzoneScale != null && hotzoneScale > 0f) {
            // Boxes are drawn after the image inside the same BoxWithConstraints, so they sit on
            // top and receive the taps.
            hotzones.forEach { hotzone ->
                // itemId 为空时用 hotzone 自身 hashCode 作为 key
                key(hotzone.itemId ?: hotzone.hashCode()) {
                    // x and w are percentages of the width, y and h of the animated height.
                    // Example: x 50, y 25, w 50, h 25 at 360dp by 537.3dp gives a 180dp by 134.3dp
                    // box at (180dp, 134.3dp).
                    val xDp = (hotzone.x ?: 0f) / 100f * maxWidth
                    val yDp = (hotzone.y ?: 0f) / 100f * imageHeight
                    val wDp = (hotzone.w ?: 0f) / 100f * maxWidth
                    val hDp = (hotzone.h ?: 0f) / 100f * imageHeight
                    // Zones with a missing or zero width or height produce no box.
                    if (wDp > 0.dp && hDp > 0.dp) {
                        Box(
                            modifier = Modifier
                                .offset(x = xDp, y = yDp)
                                .size(width = wDp, height = hDp)
                                .clickable {
                                    // The component title is forwarded as pageUrl; the other
                                    // values come straight from the tapped zone.
                                    ComponentNavigator.navigateTo(
                                        context = context,
                                        type = hotzone.linkType,
                                        legacyUrl = hotzone.link,
                                        pageUrl = title,
                                        targetId = hotzone.itemId,
                                        appGhId = hotzone.appUsername,
                                    )
                                },
                        )
                    }
                }
            }
        }
    }
}

// ==================== 预览 ====================

@Preview(name = "热区切图 - 有热区+无热区", showBackground = true)
@Composable
fun ComHotzonesComponentPreview() {
    // The sample's first image has eight zones forming a two-by-four grid and the second has none,
    // so both height paths appear; the sample passes no picScale.
    ComHotzonesComponent(
        bean = sampleBean(),
        title = "https://example.com",
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Entry for the compiled SwipeItemContent lambda class: one hot-zone image in its box. While the
 * item is swiped it is shifted sideways by the offset state (or the given offset).
 */
fun boxContentBridge(
    isSwiped: Boolean,
    offset: Float?,
    swipeItem: SwipeItemBean,
    shape: RoundedCornerShape,
    painter: Painter,
    expandedState: MutableState<Boolean>,
    offsetState: MutableFloatState,
    items: List<*>,
    context: Context,
    title: String?,
    scope: BoxWithConstraintsScope,
    composer: Composer,
    changed: Int,
): Any = runBoxContent(scope, composer, changed) {
    // Example: swiped with offset null and offsetState at 40 gives a 40dp shift; when not swiped
    // the box stays at 0.
    val shift = if (isSwiped) (offset ?: offsetState.floatValue) else 0f
    Box(Modifier.offset(x = shift.dp)) {
        // Bottom margin 0 and a null picScale mean the height comes from the hot zone scale, the
        // measured image ratio, or the 2:1 default.
        HotzoneImageItem(swipeItem, shape, painter, title, 0, null)
    }
}
