/*
 * Draws points-mall exchange items with Compose and turns a click on one into an exchange-page URL
 * for ComponentNavigator.openTopicLive. HotExchangeComponent shows an optional header and one
 * PointsMallRow per item. The four entry functions at the end run PointsMallRow or PointsMallCard
 * through runContent, passing on the Composer and changed mask they receive. Each click handler
 * trims trailing slashes from a base string and appends /live/m/memberPoints/product/ and the item
 * id. When that base is null, the click does nothing.
 */
package com.norvovia.components2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.ComponentNavigator
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.PointsMallBean
import com.norvovia.bean.ShowInfoBean

/**
 * Points-mall items ("热门兑换"): each opens its exchange page on the site (phoneNumberLabel is
 * the site domain, customerId the room id).
 */
@Composable
fun HotExchangeComponent(
    sampleData: DataBean?,
    phoneNumberLabel: String?,
    customerId: String?,
    modifier: Modifier = Modifier,
) {
    // Read during composition because the click lambda below runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // A null DataBean or a null pointsMallList gives an empty list, which leaves at most the
    // header.
    val items = sampleData?.pointsMallList.orEmpty()
    Column(modifier = modifier) {
        // integralTitle wins whenever it is non-null, even if it is blank. In that case no header
        // shows, even though title may be set.
        val title = sampleData?.integralTitle ?: sampleData?.title
        if (!title.isNullOrBlank()) {
            Text(text = title, style = TextStyle(color = Color(0xFF202124), fontSize = 16.sp, fontWeight = FontWeight.Bold), modifier = Modifier.padding(12.dp))
        }
        items.forEach { item ->
            PointsMallRow(item) {
                // trimEnd drops every trailing slash, so a base of "site//" becomes "site". A null
                // base returns from the lambda, and the click opens nothing.
                val base = phoneNumberLabel?.trimEnd('/') ?: return@PointsMallRow
                // A null customerId leaves zbid empty. For example, item.id 7 with customerId 12
                // gives a URL ending in /product/7?zbid=12.
                ComponentNavigator.openTopicLive(context, "$base/live/m/memberPoints/product/${item.id}?zbid=${customerId ?: ""}")
            }
        }
    }
}

/** A sample points-mall module with `count` items, for the previews. */
fun createHotExchangeData(count: Int): DataBean = DataBean(
    integralTitle = "热门兑换",
    pointsMallList = MutableList(count) { i ->
        PointsMallBean(id = i + 1, title = "示例兑换品 ${i + 1}", exchangePrice = 100 * (i + 1), canExchange = true)
    }
)

/**
 * One points-mall item as a card: its image (`painter` while loading), title and price, `width`
 * dp wide or as wide as allowed when null. showInfo.price false hides the price.
 */
@Composable
private fun PointsMallCard(
    pointsMall: PointsMallBean, showInfo: ShowInfoBean?, content: ContentBean?, elevation: Float,
    painter: Painter, title: String?, fontWeight: FontWeight?, width: Float?,
) {
    val context = LocalContext.current
    // A null roundRadius gives 8 dp. Shadow and clip share this shape, so the shadow follows the
    // rounded corners.
    val shape = RoundedCornerShape((content?.roundRadius ?: 8).dp)
    // A non-null width fixes the card at that many dp, and null fills the parent. Background and
    // clickable come after clip, so both the white fill and the ripple keep the rounded corners.
    Column(
        modifier = (if (width != null) Modifier.width(width.dp) else Modifier.fillMaxWidth())
            .shadow(elevation.dp, shape)
            .clip(shape)
            .background(Color.White)
            .clickable(role = Role.Button) {
                // Here title is the site base URL. A null title makes the click a no-op, and only
                // the item id is appended, with no zbid.
                val base = title?.trimEnd('/') ?: return@clickable
                ComponentNavigator.openTopicLive(context, "$base/live/m/memberPoints/product/${pointsMall.id}")
            }
    ) {
        // One painter serves as placeholder, error and fallback, so a loading request, a failed
        // one and a null imgUrl all show it. The image is cropped to a square as wide as the card.
        AsyncImage(
            model = ImageRequest.Builder(context).data(pointsMall.imgUrl).crossfade(true).build(),
            contentDescription = pointsMall.title,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f),
            placeholder = painter,
            error = painter,
            fallback = painter,
            contentScale = ContentScale.Crop
        )
        Column(Modifier.padding(8.dp)) {
            // The text falls back from title to awardName and then to "". A null fontWeight means
            // Normal.
            Text(
                text = pointsMall.title ?: pointsMall.awardName ?: "",
                style = TextStyle(color = Color(0xFF202124), fontSize = 14.sp, fontWeight = fontWeight ?: FontWeight.Normal),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // priceStr is used as given. Otherwise exchangePrice gets a points suffix, so 300
            // becomes "300 积分".
            val price = pointsMall.priceStr ?: pointsMall.exchangePrice?.let { "$it 积分" }
            // Only an explicit showInfo.price of false hides the price; a null showInfo or a null
            // flag shows it. A null or blank price is never drawn.
            if (showInfo?.price != false && !price.isNullOrBlank()) {
                Text(text = price, style = TextStyle(color = Color(0xFFFF4D4F), fontSize = 13.sp, fontWeight = FontWeight.Bold))
            }
        }
    }
}

// Entries for the compiled points-mall lambda classes (PointsMallBannerContent, ...CardContent,
// ...FooterContent, ...ListContent): `title` is the site base URL the exchange page opens under.

/** The big card of the "big list" layout, as wide as allowed. */
fun bigListCardContent(
    pointsMall: PointsMallBean, showInfo: ShowInfoBean?, index: Int, content: ContentBean?, elevation: Float, count: Int,
    painter: Painter, title: String?, selected: Boolean, fontWeight: FontWeight?, composer: Composer, changed: Int,
): Any = runContent(composer, changed) { PointsMallCard(pointsMall, showInfo, content, elevation, painter, title, fontWeight, null) }

/** A row of the list layout. */
fun listItemContent(
    pointsMall: PointsMallBean, showInfo: ShowInfoBean?, index: Int, content: ContentBean?, elevation: Float, count: Int,
    painter: Painter, title: String?, selected: Boolean, fontWeight: FontWeight?, composer: Composer, changed: Int,
): Any = runContent(composer, changed) {
    val context = LocalContext.current
    // Only pointsMall reaches PointsMallRow, so showInfo, content, elevation, painter and
    // fontWeight do not affect this layout.
    PointsMallRow(pointsMall) {
        // Same rule as the card: trailing slashes are trimmed, a null title means no navigation,
        // and no zbid is added.
        val base = title?.trimEnd('/') ?: return@PointsMallRow
        ComponentNavigator.openTopicLive(context, "$base/live/m/memberPoints/product/${pointsMall.id}")
    }
}

/** A cell of the grid layout, as wide as its cell. */
fun gridItemContent(
    pointsMall: PointsMallBean, showInfo: ShowInfoBean?, index: Int, content: ContentBean?, elevation: Float, count: Int,
    painter: Painter, title: String?, selected: Boolean, fontWeight: FontWeight?, composer: Composer, changed: Int,
): Any = runContent(composer, changed) { PointsMallCard(pointsMall, showInfo, content, elevation, painter, title, fontWeight, null) }

/** A card of the sideways-scrolling layout, 120 dp wide. */
fun scrollItemContent(
    pointsMall: PointsMallBean, showInfo: ShowInfoBean?, index: Int, content: ContentBean?, elevation: Float, count: Int,
    painter: Painter, title: String?, selected: Boolean, fontWeight: FontWeight?, composer: Composer, changed: Int,
): Any = runContent(composer, changed) { PointsMallCard(pointsMall, showInfo, content, elevation, painter, title, fontWeight, 120f) }
