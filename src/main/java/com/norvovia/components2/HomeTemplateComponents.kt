/*
 * Draws the home page template's modules in Compose, with one composable for each module type,
 * each reading its settings from a DataBean. PosComponent, NavComponent, Type2Component,
 * Type13Component, Type16Component and Type51Component draw inside ModuleFrame, which turns the
 * component's margin, padding, colour and corner settings into modifiers. Taps either go straight
 * to ComponentNavigator with the page's baseUrl and topic id, or go out through callbacks the
 * caller passes in. Follow, check and live-notification state therefore belongs to the caller and
 * is only displayed here. Types 3, 4, 8 and 48 hand their DataBean to separate components, and
 * StickyNavBar reuses NavComponent over the page background.
 */
package com.norvovia.components2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.ComponentNavigator
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.norvovia.R
import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.PointsMallBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.ColorUtils
import iconfont.AppIconFont
import iconfont.WebIconFont

// The home template modules drawn by TempJsonListComponent, one per module type.

private val TextDark = Color(0xFF202124)
/**
 * Shared text colours. PriceRed also marks the live label in TopicRow and the exchange button in
 * PointsMallRow.
 */
private val TextGrey = Color(0xFF60646B)
private val PriceRed = Color(0xFFFF4D4F)

/**
 * The frame every module sits in: the component's top/bottom margin, side padding and background
 * colour (white by default) with rounded corners when the component asks for them.
 */
@Composable
private fun ModuleFrame(
    data: DataBean?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val component = data?.component
    // The component's bgColor takes priority over the module's own bgColor. When the chosen value
    // does not parse, ColorUtils is given Color.Transparent as its fallback, so the page
    // background shows through.
    val bg = ColorUtils.parseColor(component?.bgColor ?: data?.bgColor, Color.Transparent)
    val radius = if (component?.cornerStyle == "round") 8.dp else 0.dp
    // Order matters. The margins and the side padding come before clip and background, so they
    // stay outside the coloured area. paddingH comes after, so it is inside. For example, with
    // marginTop 10, paddingW 12 and paddingH 6, there is a 10dp gap above, a 12dp inset on each
    // side and 6dp of colour above the content. Negative values are clamped to 0 because Compose
    // padding does not accept them.
    Box(
        modifier = modifier
            .padding(
                top = (component?.marginTop ?: 0).coerceAtLeast(0).dp,
                bottom = (component?.marginBottom ?: 0).coerceAtLeast(0).dp,
                start = (component?.paddingW ?: 0).coerceAtLeast(0).dp,
                end = (component?.paddingW ?: 0).coerceAtLeast(0).dp,
            )
            .clip(RoundedCornerShape(radius))
            .background(bg)
            .padding(vertical = (component?.paddingH ?: 0).coerceAtLeast(0).dp)
    ) {
        content()
    }
}

/** A module's title row ("查看更多" on the right when the module shows one). */
@Composable
internal fun ModuleTitle(data: DataBean?, onMore: (() -> Unit)?) {
    // A null showTitle counts as shown. Only an explicit false, or a null or blank title, hides
    // the whole row.
    if (data?.showTitle == false || data?.title.isNullOrBlank()) return
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = data?.title ?: "",
            style = TextStyle(color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // The link needs both showMore == true and a handler. Type13Component and Type16Component
        // both pass null, so in those modules it never appears.
        if (data?.showMore == true && onMore != null) {
            Text(
                text = "查看更多",
                style = TextStyle(color = TextGrey, fontSize = 12.sp),
                modifier = Modifier.clickable(role = Role.Button, onClick = onMore)
            )
        }
    }
}

@Composable
private fun CoverImage(url: String?, modifier: Modifier, description: String?) {
    val context = LocalContext.current
    val placeholder = painterResource(R.mipmap.icon_photo)
    // remember(url) rebuilds the ImageRequest only when the url changes, not on every
    // recomposition. The same placeholder covers loading, a failed load and a null url (Coil's
    // fallback). Crop fills whatever box the caller's modifier gives.
    AsyncImage(
        model = remember(url) { ImageRequest.Builder(context).data(url).crossfade(true).build() },
        contentDescription = description,
        modifier = modifier,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder,
        contentScale = ContentScale.Crop
    )
}

/**
 * Type "1": the search box. Tapping it opens the room's live search page. With showUser the
 * site's user-position text (pos) is not drawn here; the fixed variant is laid over the list by
 * TempJsonListComponent.
 */
@Composable
fun PosComponent(
    data: DataBean?,
    baseUrl: String?,
    navigatePosition: String? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // When the module's borderColor is missing or does not parse, a light grey border is used.
    val borderColor = ColorUtils.parseColor(data?.borderColor, Color(0xFFE5E6EB))
    // searchStyle 1 is the round box, anything else the square one.
    val radius = if (data?.searchStyle == 1) 18.dp else 4.dp
    ModuleFrame(data, modifier) {
        // The clip comes before the background, border and clickable, so the white fill, the
        // border and the ripple all follow the same rounded shape. The inner padding comes after
        // clickable, so the whole box, padding included, takes taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(radius))
                .background(Color.White)
                .border(1.dp, borderColor, RoundedCornerShape(radius))
                .clickable(role = Role.Button) {
                    // The search page gets the page's baseUrl, and a null navigatePosition becomes
                    // an empty tag.
                    ComponentNavigator.navigateToLiveSearch(context, baseUrl, tag = navigatePosition ?: "")
                }
                .padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            // textPosition 1 centres the placeholder.
            horizontalArrangement = if (data?.textPosition == 1) Arrangement.Center else Arrangement.Start
        ) {
            AppIconFont.Icon(name = "sousuo2", fontSize = 16.sp, color = TextGrey)
            Spacer(Modifier.width(6.dp))
            // A null or blank placeholderText falls back to the default "搜索" text.
            Text(
                text = data?.placeholderText?.takeIf { it.isNotBlank() } ?: "搜索",
                style = TextStyle(color = Color(0xFFB8BABF), fontSize = 14.sp),
                maxLines = 1
            )
        }
    }
}

/**
 * The floating copy of a sticky type "20" navigation, drawn at the top of the page once the
 * in-list one has scrolled up to it. It takes the page background so the content below does not
 * show through.
 */
@Composable
fun StickyNavBar(
    data: DataBean?,
    topicId: String?,
    globalBgShow: Int,
    globalBgColor: String,
    globalBgImg: String,
    isImmersive: Boolean,
    topOffset: Dp,
    isSticky: Boolean,
    modifier: Modifier = Modifier,
) {
    // The page's global background colour is used, or a light grey when it does not parse. This
    // keeps the list from showing through the floating bar.
    val bg = ColorUtils.parseColor(globalBgColor, Color(0xFFF8F9FA))
    // The top offset is added only in immersive mode, and it is applied before the background, so
    // the offset strip itself is left unpainted.
    Box(
        modifier = modifier
            .padding(top = if (isImmersive) topOffset else 0.dp)
            .background(bg)
    ) {
        // baseUrl and navigatePosition are passed as null, so tabs tapped on the floating copy
        // navigate with a null baseUrl. The in-list copy is passed the page's baseUrl.
        NavComponent(
            data,
            null,
            null,
            topicId,
            modifier = Modifier.fillMaxWidth(),
            isSticky = isSticky,
            globalBgShow = globalBgShow,
            globalBgColor = globalBgColor,
            globalBgImg = globalBgImg,
        )
    }
}

/**
 * Type "20": a row of navigation tabs (the module's list items), each opening its link.
 */
@Composable
fun NavComponent(
    data: DataBean?,
    baseUrl: String?,
    navigatePosition: String?,
    topicId: String?,
    followInfo: FollowInfoBean? = null,
    modifier: Modifier = Modifier,
    isSticky: Boolean = false,
    globalBgShow: Int = 0,
    globalBgColor: String = "",
    globalBgImg: String = "",
    listHash: Int = 0,
) {
    val context = LocalContext.current
    val items = data?.list.orEmpty()
    // With no list items the function returns before ModuleFrame, so no margin or background is
    // left behind either.
    if (items.isEmpty()) return
    ModuleFrame(data, modifier) {
        // fillMaxWidth comes before horizontalScroll, so the viewport is the full width. The
        // padding after it belongs to the scrolled content, so the first and last tabs keep their
        // 8dp inset at the ends of the scroll.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            items.forEach { item ->
                Text(
                    text = item.title ?: item.tagname ?: "",
                    style = TextStyle(color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Medium),
                    modifier = Modifier
                        .clickable(role = Role.Tab) {
                            // Each tab opens with its own itemId. When that is null it falls back
                            // to the page's topicId, so links that need a room still get one.
                            ComponentNavigator.navigateTo(context, item.linkType, item.link, baseUrl, item.itemId ?: topicId, item.appUsername, item.appId)
                        }
                        .padding(vertical = 4.dp)
                )
            }
        }
    }
}

/**
 * The page's top bar: the page title and three buttons — switch room (onA), scan (onB) and more
 * (onC) — plus the follow state when the login entry is shown.
 */
@Composable
fun TopBarComponent(
    title: String?,
    loginEnable: Boolean,
    topicIsAutoLive: Boolean,
    hasChecked: Boolean,
    backIconColor: Color = Color.Black,
    titleColor: Color = TextDark,
    iconColor: Color = TextDark,
    borderColor: Color = Color(0xFFDDDDDD),
    backgroundColor: Color = Color.White,
    onA: () -> Unit = {},
    onB: () -> Unit = {},
    onC: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // A fixed 58dp bar. The caller's modifier comes first, so any size or offset it sets applies
    // outside the background.
    Row(
        modifier = modifier
            .background(backgroundColor)
            .height(58.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The "切换" pill. It is drawn in backIconColor rather than iconColor, so its colour can
        // differ from the right-hand icons.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, borderColor, RoundedCornerShape(16.dp))
                .clickable(role = Role.Button, onClick = onA)
                .padding(horizontal = 10.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIconFont.Icon(name = "qiehuan", fontSize = 14.sp, color = backIconColor)
            Spacer(Modifier.width(4.dp))
            Text(text = "切换", style = TextStyle(color = backIconColor, fontSize = 12.sp))
        }
        // weight(1f) gives the title all the space left over, which keeps the follow label and
        // both icons pinned to the right edge. Long titles are ellipsised.
        Text(
            text = title ?: "",
            style = TextStyle(color = titleColor, fontSize = 17.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp)
        )
        // Only a label: it shows hasChecked when the login entry is enabled but has no click
        // handler of its own.
        if (loginEnable) {
            Text(
                text = if (hasChecked) "已关注" else "关注",
                style = TextStyle(color = iconColor, fontSize = 12.sp),
                modifier = Modifier.padding(end = 10.dp)
            )
        }
        // Each icon sits in a Box with 6dp padding inside the clickable, so the touch target is
        // larger than the glyph.
        Box(Modifier.clickable(role = Role.Button, onClick = onB).padding(6.dp)) {
            WebIconFont.Icon(name = "erweima", fontSize = 20.sp, color = iconColor)
        }
        Box(Modifier.clickable(role = Role.Button, onClick = onC).padding(6.dp)) {
            AppIconFont.Icon(name = "gengduo", fontSize = 20.sp, color = iconColor)
        }
    }
}

/**
 * Type "2": the room's header — its name, and when asked for, the user line and views — with the
 * live-notification bell.
 */
@Composable
fun Type2Component(
    data: DataBean?,
    siteInfo: SiteInfoModuleBean?,
    topicId: String?,
    siteDomain: String?,
    isLiveNotification: Boolean,
    showUser: Boolean,
    showViews: Boolean,
    onLiveNotificationClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ModuleFrame(data, modifier) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                // The site's name comes first, then the module title, then an empty string.
                Text(
                    text = siteInfo?.name ?: data?.title ?: "",
                    style = TextStyle(color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The room number line needs both showUser and a non-blank topicId.
                if (showUser && !topicId.isNullOrBlank()) {
                    Text(text = "直播间号 $topicId", style = TextStyle(color = TextGrey, fontSize = 12.sp))
                }
                // The views line displays the module's placeholderText as it is, and only when
                // showViews is set and that text is not blank.
                if (showViews && !data?.placeholderText.isNullOrBlank()) {
                    Text(text = data?.placeholderText ?: "", style = TextStyle(color = TextGrey, fontSize = 12.sp))
                }
            }
            // This function does not change isLiveNotification. It reports the tap, and the caller
            // flips the state and recomposes. When the state is on, the pill is grey; when it is
            // off, it is green with white text.
            Text(
                text = if (isLiveNotification) "已开启开播提醒" else "开播提醒",
                style = TextStyle(color = if (isLiveNotification) TextGrey else Color.White, fontSize = 12.sp),
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (isLiveNotification) Color(0xFFF2F3F5) else Color(0xFF30CC9D))
                    .clickable(role = Role.Button, onClick = onLiveNotificationClick)
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            )
        }
    }
}

/** Type "3": the image carousel. */
@Composable
fun Type3Component(data: DataBean?, baseUrl: String?, topicId: String?, modifier: Modifier = Modifier) {
    // The active indicator colour of sliderStyle is passed as the carousel's bgColor.
    SwipeComponent(bean = data, url = baseUrl, bgColor = data?.sliderStyle?.indicatorActiveColor, modifier = modifier)
}

/** Type "4": image ads (grid, one big over small ones, or a scrolling row). */
@Composable
fun Type4Component(data: DataBean?, baseUrl: String?, modifier: Modifier = Modifier) {
    imageAdsComponent(bean = data, title = baseUrl, modifier = modifier)
}

/** Type "8": images with hot zones. */
@Composable
fun Type8Component(data: DataBean?, baseUrl: String?, modifier: Modifier = Modifier) {
    ComHotzonesComponent(bean = data, title = baseUrl, modifier = modifier)
}

/** Type "48": the icon navigation grid. */
@Composable
fun Type48Component(data: DataBean?, baseUrl: String?, modifier: Modifier = Modifier) {
    ComNavigationComponent(bean = data, source = baseUrl, modifier = modifier)
}

/**
 * Type "50": the store the user follows (shown when the store is protected), with the follow
 * button.
 */
@Composable
fun FollowInfoComponent(
    followInfo: FollowInfoBean?,
    hasChecked: Boolean,
    onCheckClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The followed store's own name is preferred, then the title of its storeInfo. When both are
    // missing or blank, the "暂未绑定门店" text is shown instead.
    val storeName = followInfo?.followStoreName ?: followInfo?.storeInfo?.title
    Row(
        modifier = modifier
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                text = storeName?.takeIf { it.isNotBlank() } ?: "暂未绑定门店",
                style = TextStyle(color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Bold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The address follows the same order: storeAddress first, then storeInfo.address. The
            // line is hidden when both are blank.
            val address = followInfo?.storeAddress ?: followInfo?.storeInfo?.address
            if (!address.isNullOrBlank()) {
                Text(text = address, style = TextStyle(color = TextGrey, fontSize = 12.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The adviser line appears only for a non-blank agentName.
            if (!followInfo?.agentName.isNullOrBlank()) {
                Text(text = "专属顾问：${followInfo?.agentName}", style = TextStyle(color = TextGrey, fontSize = 12.sp))
            }
        }
        // hasChecked comes from the caller, and tapping only calls onCheckClick. The label and
        // colours change when the caller passes a new value.
        Text(
            text = if (hasChecked) "已关注" else "+ 关注",
            style = TextStyle(color = if (hasChecked) TextGrey else Color.White, fontSize = 12.sp),
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(if (hasChecked) Color(0xFFF2F3F5) else Color(0xFF30CC9D))
                .clickable(role = Role.Button, onClick = onCheckClick)
                .padding(horizontal = 12.dp, vertical = 5.dp)
        )
    }
}

/**
 * Type "13": the module's topics (live rooms, courses...). With a show-rule list only the topics
 * whose id is in it are drawn. Tapping one opens it.
 */
@Composable
fun Type13Component(
    data: DataBean?,
    baseUrl: String?,
    navigatePosition: String?,
    topicId: String?,
    followInfo: FollowInfoBean?,
    onCheckClick: () -> Unit,
    topicIsPvGlobal: Boolean?,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val showRuleIds = data?.topicShowRuleList
    // A null rule list keeps every topic. A non-null list keeps only matching ids, so an empty
    // rule list hides them all. For example, topic ids [5, 7, 9] with rule [7] draw only topic 7.
    val topics = data?.topicList.orEmpty().filter { showRuleIds == null || it.id in showRuleIds }
    // When nothing survives the filter, the function returns before ModuleFrame, so the module
    // takes no space.
    if (topics.isEmpty()) return
    ModuleFrame(data, modifier) {
        Column {
            ModuleTitle(data, null)
            // A null topicIsPvGlobal counts as on. Only an explicit false turns view counts off
            // for every row. Each tap opens the topic by its id and type.
            topics.forEach { topic ->
                TopicRow(topic, showPv = topicIsPvGlobal != false) {
                    ComponentNavigator.navigateToTopic(context, baseUrl, topic.id, topicType = topic.types)
                }
            }
        }
    }
}

@Composable
internal fun TopicRow(topic: TopicBean, showPv: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 120dp wide at 16:9, so the cover is about 67.5dp tall. It is clipped to 6dp corners.
        CoverImage(topic.newCover, Modifier.width(120.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(6.dp)), "话题封面")
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(text = topic.title.orEmpty(), style = TextStyle(color = TextDark, fontSize = 14.sp), maxLines = 2)
            // status 1 is live now.
            Text(
                text = if (topic.status == 1) "直播中" else "回放",
                style = TextStyle(color = if (topic.status == 1) PriceRed else TextGrey, fontSize = 12.sp)
            )
            // The view count needs all three conditions: the global switch, the topic's own isPv
            // not being false, and a non-null pv.
            if (showPv && topic.isPv != false && topic.pv != null) {
                Text(text = "${topic.pv}次观看", style = TextStyle(color = TextGrey, fontSize = 12.sp))
            }
        }
    }
}

/**
 * Type "16": the module's products in two columns, with price and the options the module turns
 * on. Tapping one opens its page.
 */
@Composable
fun Type16Component(
    data: DataBean?,
    baseUrl: String?,
    navigatePosition: String?,
    topicId: String?,
    followInfo: FollowInfoBean?,
    hasChecked: Boolean,
    onCheckClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Unlike the other list modules, there is no early return here. With no products, the frame
    // and title still draw, so the hint below has somewhere to appear.
    val shops = data?.shopList.orEmpty()
    ModuleFrame(data, modifier) {
        Column {
            ModuleTitle(data, null)
            // isAgentShow 1 shows only the followed store's products; without one, a hint says so.
            if (data?.isAgentShow == 1 && shops.isEmpty()) {
                // The hint is the tap target for onCheckClick. Its padding comes before clickable,
                // so the 12dp around the text does not take taps.
                Text(
                    text = "绑定专属顾问后可查看推荐商品",
                    style = TextStyle(color = TextGrey, fontSize = 13.sp),
                    modifier = Modifier.padding(12.dp).clickable(role = Role.Button, onClick = onCheckClick)
                )
            }
            // Products are split into rows of two. For example, 5 products give rows of 2, 2 and
            // 1.
            shops.chunked(2).forEach { pair ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    pair.forEach { shop ->
                        ProductCard(shop, data, Modifier.weight(1f)) {
                            ComponentNavigator.navigateToLiveProduct(context, baseUrl, shop.id)
                        }
                    }
                    // A lone last card gets an empty weighted partner, so it keeps half the width
                    // instead of stretching across the row.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
internal fun ProductCard(shop: ShopBean, data: DataBean?, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(role = Role.Button, onClick = onClick)
    ) {
        // A square cover across the card's full width. The product name doubles as its content
        // description.
        CoverImage(shop.imgSrc, Modifier.fillMaxWidth().aspectRatio(1f), shop.productName)
        Column(Modifier.padding(8.dp)) {
            Text(
                text = shop.productName ?: "",
                style = TextStyle(color = TextDark, fontSize = 14.sp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // Subtitle and price show unless their flag is explicitly false, so a null flag counts
            // as on. subPrice and stock below work the other way: they need an explicit true.
            if (data?.showSubtitle != false && !shop.subtitle.isNullOrBlank()) {
                Text(text = shop.subtitle, style = TextStyle(color = TextGrey, fontSize = 12.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(verticalAlignment = Alignment.Bottom) {
                if (data?.showPrice != false && shop.price != null) {
                    Text(text = "¥${shop.price}", style = TextStyle(color = PriceRed, fontSize = 15.sp, fontWeight = FontWeight.Bold))
                }
                // The 4dp gap is added only with the original price, so a lone price has no
                // trailing space.
                if (data?.showSubPrice == true && shop.primePrice != null) {
                    Spacer(Modifier.width(4.dp))
                    Text(text = "¥${shop.primePrice}", style = TextStyle(color = TextGrey, fontSize = 11.sp))
                }
            }
            // Shown only when showStock is explicitly true and the product has a stock value.
            if (data?.showStock == true && shop.stock != null) {
                Text(text = "库存 ${shop.stock}", style = TextStyle(color = TextGrey, fontSize = 11.sp))
            }
        }
    }
}

/**
 * Type "51": the points mall items. Tapping one reports the item's id through onIndexChange, which
 * checks the item and opens its exchange page.
 */
@Composable
fun Type51Component(
    data: DataBean?,
    baseUrl: String?,
    navigatePosition: String?,
    onIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val items = data?.pointsMallList.orEmpty()
    // An empty points list draws nothing, frame included.
    if (items.isEmpty()) return
    ModuleFrame(data, modifier) {
        Column {
            // integralTitle is preferred over the general title. This module uses its own title
            // Text instead of ModuleTitle, so the showTitle flag is not checked.
            val title = data?.integralTitle ?: data?.title
            if (!title.isNullOrBlank()) {
                Text(
                    text = title,
                    style = TextStyle(color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)
                )
            }
            // Only the item's id is reported. An item with a null id still shows a ripple when
            // tapped, but nothing is called.
            items.forEach { item ->
                PointsMallRow(item) { item.id?.let(onIndexChange) }
            }
        }
    }
}

@Composable
internal fun PointsMallRow(item: PointsMallBean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CoverImage(item.imgUrl, Modifier.size(72.dp).clip(RoundedCornerShape(6.dp)), item.title)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(text = item.title ?: item.awardName ?: "", style = TextStyle(color = TextDark, fontSize = 14.sp), maxLines = 2, overflow = TextOverflow.Ellipsis)
            // A ready-made priceStr wins. Otherwise exchangePrice is shown with a "积分" suffix, for
            // example 200 becomes "200 积分". With neither, the price line is left out.
            val price = item.priceStr ?: item.exchangePrice?.let { "$it 积分" }
            if (!price.isNullOrBlank()) {
                Text(text = price, style = TextStyle(color = PriceRed, fontSize = 13.sp, fontWeight = FontWeight.Bold))
            }
        }
        // This label is not clickable on its own; taps go to the whole row. A null canExchange
        // counts as available, and only an explicit false shows the grey sold-out state. A
        // sold-out row still reports its id when tapped.
        Text(
            text = if (item.canExchange == false) "已兑完" else "兑换",
            style = TextStyle(color = Color.White, fontSize = 12.sp),
            modifier = Modifier
                .clip(CircleShape)
                .background(if (item.canExchange == false) Color(0xFFC9CDD4) else PriceRed)
                .padding(horizontal = 12.dp, vertical = 5.dp)
        )
    }
}

/** Sets the state only when the value differs, so an equal value causes no recomposition. */
fun MutableState<Boolean>.setVisibleState(visible: Boolean) {
    if (value != visible) value = visible
}
