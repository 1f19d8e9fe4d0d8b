/*
 * Draws the combination-card module. The outer function skips an empty list and lays the cards in
 * one column. Each card draws a header row, then a body chosen by its model: live cards list topic
 * rows that open the topic page, and other cards lay their products in two-cell rows that open the
 * product page. When a card's list is empty and its show rule needs an agent the user lacks,
 * BindHint takes the list's place and hands its tap to onCheckClick. All taps go through
 * ComponentNavigator under baseUrl.
 */
package com.norvovia.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.ComponentNavigator
import com.norvovia.bean.CombinationCardBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.components2.ProductCard
import com.norvovia.components2.TopicRow
import com.norvovia.utils.ColorUtils

/**
 * Type "49": combination cards. Each card has a title, an optional label and subtitle, and either
 * topics ("live" cards) or products in pairs ("recommend" shop cards), filled in by the view
 * model. A card whose show rule needs an agent and has no items asks the user to bind one.
 */
@Composable
fun ComCombinationComponent(
    data: DataBean?,
    baseUrl: String?,
    navigatePosition: String?,
    followInfo: FollowInfoBean?,
    onCheckClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null or empty combinationList returns before the Column, so the module takes no space at
    // all, not even its padding.
    val cards = data?.combinationList.orEmpty()
    if (cards.isEmpty()) return
    Column(modifier = modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        cards.forEach { card -> CombinationCard(card, baseUrl, followInfo, onCheckClick) }
    }
}

@Composable
private fun CombinationCard(
    card: CombinationCardBean,
    baseUrl: String?,
    followInfo: FollowInfoBean?,
    onCheckClick: () -> Unit,
) {
    val context = LocalContext.current
    // The card background falls back to white when bgColor is missing or does not parse.
    val bg = ColorUtils.parseColor(card.bgColor, Color.White)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .padding(vertical = 8.dp)
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The label is drawn only for a non-blank tagname, as white text on red unless the
            // card gives its own label colours.
            if (!card.tagname.isNullOrBlank()) {
                Text(
                    text = card.tagname,
                    style = TextStyle(color = ColorUtils.parseColor(card.labelTextColor, Color.White), fontSize = 11.sp),
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(ColorUtils.parseColor(card.labelColor, Color(0xFFFF4D4F)))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                )
                // With no size of its own, this Spacer is only as wide as its 6 dp start padding,
                // so it sets the gap between label and title.
                Spacer(Modifier.padding(start = 6.dp))
            }
            // Weight 1 gives the titles all width the label and the "更多" link leave, so a long
            // title ellipsizes instead of pushing the link off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = card.title ?: "",
                    style = TextStyle(color = Color(0xFF202124), fontSize = 15.sp, fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (!card.subtitle.isNullOrBlank()) {
                    Text(
                        text = card.subtitle,
                        style = TextStyle(color = ColorUtils.parseColor(card.subTextColor, Color(0xFF60646B)), fontSize = 12.sp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The link shows only when showMore is exactly true; null hides it.
            if (card.showMore == true) {
                Text(
                    text = "更多",
                    style = TextStyle(color = Color(0xFF60646B), fontSize = 12.sp),
                    modifier = Modifier.clickable(role = Role.Button) {
                        ComponentNavigator.navigateTo(context, card.linkType, card.link, baseUrl, card.itemId, card.appUsername)
                    }
                )
            }
        }
        // showRule 1 shows the agent's items only; without an agent there is nothing to show yet.
        val needsAgent = card.showRule == 1 && followInfo?.agentId.isNullOrBlank()
        // Only the exact model "live" draws topics; any other value, null included, takes the
        // product branch.
        if (card.model == "live") {
            val topics = card.topicItems.orEmpty()
            // The hint needs both an empty list and needsAgent: an empty list under another show
            // rule, or with an agent already bound, leaves only the header.
            if (topics.isEmpty() && needsAgent) BindHint(onCheckClick)
            topics.forEach { topic ->
                TopicRow(topic, showPv = true) {
                    ComponentNavigator.navigateToTopic(context, baseUrl, topic.id, topicType = topic.types)
                }
            }
        } else {
            // shopItems is a list of rows, and each inner list becomes one Row; [[a, b], [c]]
            // gives a full row and then a row with c alone.
            val pairs = card.shopItems.orEmpty()
            if (pairs.isEmpty() && needsAgent) BindHint(onCheckClick)
            pairs.forEach { pair ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    pair.forEach { shop ->
                        ProductCard(shop, null, Modifier.weight(1f)) {
                            ComponentNavigator.navigateToLiveProduct(context, baseUrl, shop.id)
                        }
                    }
                    // A lone product gets a weighted spacer beside it, so it keeps half the width
                    // instead of stretching across the card.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun BindHint(onClick: () -> Unit) {
    // The hint text is itself the button; its tap goes straight to onCheckClick.
    Text(
        text = "绑定专属顾问后查看推荐内容",
        style = TextStyle(color = Color(0xFF60646B), fontSize = 13.sp),
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clickable(role = Role.Button, onClick = onClick)
    )
}
