/*
 * Builds the header card from one MineOverviewUiModel by stacking optional blocks top to bottom.
 * Each block appears only when its flag or data calls for it, and spacedBy puts 12dp between the
 * blocks shown. Most taps pass one of the model's own MineDestination values to a single callback,
 * while the member toggle, member records and customer code have separate lambdas. Neither the
 * composable nor its private helpers keep state, so to expand the member block the caller must
 * pass a model with isExpanded changed.
 */
package app.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineHealthFollowInfoUiModel
import com.norvovia.bean.MineMemberUiModel
import com.norvovia.bean.MineOverviewUiModel
import com.norvovia.utils.ColorUtils

/**
 * The Mine page header: the user (avatar, nickname, id), the live room, the message count, the
 * quick and code entries, the header customer code, the health follow-up info and the member
 * block. Entries and links go to [onDestinationClick]; tapping the member block goes to
 * [onProfileClick] (expand/fold), its records link to [onOrdersClick], and the customer code to
 * [onAccountClick].
 */
@Composable
fun MineUserInfo(
    model: MineOverviewUiModel,
    onDestinationClick: (MineDestination) -> Unit,
    onProfileClick: () -> Unit,
    onOrdersClick: () -> Unit,
    onAccountClick: () -> Unit
) {
    // 0xFF3389FF is passed to parseColor as the default colour. The result colours the quick-entry
    // numbers and the member links.
    val themeColor = ColorUtils.parseColor(model.themeColor, Color(0xFF3389FF))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // When the avatar is hidden, its 12dp spacer is skipped too, so the name column starts
            // at the card's inner edge.
            if (model.showAvatar) {
                // A blank avatar becomes a null model, so no load is requested for an empty
                // address and the grey circle shows alone. A tap opens profileDestination.
                AsyncImage(
                    model = model.avatar.ifBlank { null },
                    contentDescription = model.nickname,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFE8EAED))
                        .clickable { onDestinationClick(model.profileDestination) }
                )
                Spacer(Modifier.width(12.dp))
            }
            // Weight 1 lets the name column take the leftover width, which keeps the message badge
            // at the right end.
            Column(modifier = Modifier.weight(1f)) {
                if (model.showNickname) {
                    Text(text = model.nickname, color = Color(0xFF202124), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                }
                // The ID line needs both the flag and a non-blank id. The live name below has no
                // such check and shows even when blank.
                if (model.showUserId && model.userId.isNotBlank()) {
                    Text(text = "ID: ${model.userId}", color = Color(0xFF80868B), fontSize = 12.sp)
                }
                Text(text = model.liveName, color = Color(0xFF80868B), fontSize = 12.sp)
            }
            // The badge is copied to a local so the null check lets it be used as a non-null
            // String. A null badge hides the pill, while an empty one still draws it.
            val badge = model.messageBadge
            if (badge != null) {
                Text(
                    text = badge,
                    modifier = Modifier
                        .background(Color(0xFFE53935), RoundedCornerShape(10.dp))
                        .clickable { onDestinationClick(model.customerServiceDestination) }
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 11.sp
                )
            }
        }

        // The three links need both flags to be true; if either is false, the whole row is hidden.
        if (model.showDefaultHeader && model.showPersonalCenter) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                HeaderLink("${model.liveFocusCount} 关注") { onDestinationClick(model.storeDestination) }
                HeaderLink("${model.legacyMessageCount} 消息") { onDestinationClick(model.fansDestination) }
                HeaderLink("我的订单") { onDestinationClick(model.orderDestination) }
            }
        }

        if (model.quickEntries.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // Each entry takes weight 1, so entries split the width equally; with four
                // entries, each gets a quarter.
                model.quickEntries.forEach { entry ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { onDestinationClick(entry.destination) },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A missing badge draws an empty line, so an entry without a number keeps
                        // the same height and its title stays level with the others.
                        Text(text = entry.badge ?: "", color = themeColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text(text = entry.title, color = Color(0xFF5F6368), fontSize = 12.sp, textAlign = TextAlign.Center)
                    }
                }
            }
        }

        // Unlike quick entries, these are not weighted: each keeps its natural width, with a 12dp
        // gap between them.
        if (model.codeEntries.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                model.codeEntries.forEach { entry ->
                    HeaderLink(entry.title) { onDestinationClick(entry.destination) }
                }
            }
        }

        // This link shows only for a non-blank title, and its tap goes to onAccountClick rather
        // than to a destination.
        if (model.customerCodeTitle.isNotBlank()) {
            HeaderLink(model.customerCodeTitle, onClick = onAccountClick)
        }

        // A null follow-up info or a null member, here and below, leaves its block out entirely.
        model.healthFollowInfo?.let { HealthFollowInfo(it) }

        model.member?.let { member ->
            MemberBlock(member, themeColor, onProfileClick, onOrdersClick, onDestinationClick)
        }
    }
}

/**
 * Clickable comes before padding, so the 4dp above and below the text are part of the tap target.
 */
@Composable
private fun HeaderLink(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        color = Color(0xFF202124),
        fontSize = 13.sp
    )
}

/**
 * Each line has its own flag. The store address shows only inside the store part, and only when it
 * is not blank.
 */
@Composable
private fun HealthFollowInfo(info: MineHealthFollowInfoUiModel) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (info.showAgentInfo) Text(text = "跟进人：${info.agentText}", color = Color(0xFF5F6368), fontSize = 13.sp)
        if (info.showAgentPhone) Text(text = "联系电话：${info.agentPhoneText}", color = Color(0xFF5F6368), fontSize = 13.sp)
        if (info.showStoreInfo) {
            Text(text = "门店：${info.storeText}", color = Color(0xFF5F6368), fontSize = 13.sp)
            if (info.storeAddress.isNotBlank()) Text(text = info.storeAddress, color = Color(0xFF80868B), fontSize = 12.sp)
        }
    }
}

/**
 * A tap on the block toggles it, but the links inside have their own clickable. A tap on a link
 * goes to that link and does not toggle the block.
 */
@Composable
private fun MemberBlock(
    member: MineMemberUiModel,
    themeColor: Color,
    onToggle: () -> Unit,
    onRecordsClick: () -> Unit,
    onDestinationClick: (MineDestination) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFFF8E6), RoundedCornerShape(8.dp))
            .clickable(onClick = onToggle)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // exclusiveName wins whenever it is non-null, even if it is blank; only a null value falls
        // back to title.
        Text(text = member.exclusiveName ?: member.title, color = Color(0xFF6B4E16), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        if (member.subTitle.isNotBlank()) Text(text = member.subTitle, color = Color(0xFF8A6D3B), fontSize = 12.sp)
        if (member.isExpanded) {
            if (member.expirationTime.isNotBlank()) Text(text = "有效期至 ${member.expirationTime}", color = Color(0xFF8A6D3B), fontSize = 12.sp)
            if (member.firstMemberTime.isNotBlank()) Text(text = "入会时间 ${member.firstMemberTime}", color = Color(0xFF8A6D3B), fontSize = 12.sp)
            // Each upgrade tip gets its own line, in list order.
            member.upgradeTips.forEach { Text(text = it, color = Color(0xFF8A6D3B), fontSize = 12.sp) }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = "会员中心", color = themeColor, fontSize = 13.sp, modifier = Modifier.clickable { onDestinationClick(member.centerDestination) })
                Text(text = "会员权益", color = themeColor, fontSize = 13.sp, modifier = Modifier.clickable { onDestinationClick(member.privilegeDestination) })
                // The records link appears only for members, while the centre and privilege links
                // show for anyone who expands the block.
                if (member.isMember) {
                    Text(text = "入会记录", color = themeColor, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onRecordsClick))
                }
            }
        }
    }
}
