/*
 * Draws the home page's popups and its floating navigation from beans and callbacks. A few private
 * helpers carry the shared work: PopupImage loads a picture with one placeholder for every missing
 * case, PopupCard hosts content in a Dialog with a round close mark, dial and copyText do the
 * phone and clipboard actions, and ActionButton draws the green pill each action uses.
 * AgentCardPopup and the traffic popup open their own Dialog through PopupCard; QrcodePopupDialog,
 * ServiceCard, the agent id form and the store cards draw bare cards the caller must host. State
 * stays local: the form's typed text and the navigation's folded flag.
 */
package com.norvovia.components2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.melrarix.ToastUtils
import app.navigation.ComponentNavigator
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.norvovia.R
import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.PrivateDomainTrafficSettingBean
import com.norvovia.utils.ColorUtils

// The popups of the home page (agent card, consult QR, agent id, QR codes, store follow) and the
// floating navigation.

private val TitleColor = Color(0xFF202124)
/**
 * Secondary text colour shared by every popup here.
 */
private val BodyColor = Color(0xFF60646B)
/**
 * Colour of every ActionButton, and the navigation's accent when clickCount does not parse.
 */
private val AccentColor = Color(0xFF30CC9D)

/**
 * Remembering the request per url keeps recomposition from rebuilding it; the same icon stands in
 * while loading, on error and for a null url.
 */
@Composable
private fun PopupImage(url: String?, modifier: Modifier, description: String?) {
    val context = LocalContext.current
    val placeholder = painterResource(R.mipmap.icon_photo)
    AsyncImage(
        model = remember(url) { ImageRequest.Builder(context).data(url).crossfade(true).build() },
        contentDescription = description,
        modifier = modifier,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder,
        contentScale = ContentScale.Fit
    )
}

/** A white rounded card in a dialog, with a close text under it. */
@Composable
private fun PopupCard(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Back and taps outside the dialog call onDismiss, as the ✕ under the card does.
    Dialog(onDismissRequest = onDismiss) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) { content() }
            Spacer(Modifier.height(16.dp))
            // The top padding comes after clickable, so the whole 36 dp circle takes taps while
            // the glyph sits lower inside it.
            Text(
                text = "✕",
                style = TextStyle(color = Color.White, fontSize = 18.sp),
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .border(1.dp, Color.White, CircleShape)
                    .clickable(role = Role.Button, onClick = onDismiss)
                    .padding(top = 6.dp),
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * ACTION_DIAL only opens the dialer with the number filled in; nothing is called until the user
 * confirms there.
 */
private fun dial(context: Context, phone: String?) {
    if (phone.isNullOrBlank()) return
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
    // it is added only then.
    if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * A blank text copies nothing and shows no toast; if the clipboard service cannot be had, it
 * returns just as quietly.
 */
private fun copyText(context: Context, label: String, text: String?) {
    if (text.isNullOrBlank()) return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    ToastUtils.showMessageIfNotNull("已复制")
}

/** The agent's card: who the agent is and how to reach them. */
object AgentCardPopupComponents {
    /** The popup of the consult entry when the room answers with the agent's card. */
    @Composable
    fun AgentCardPopup(setting: PrivateDomainTrafficSettingBean, onClose: () -> Unit) {
        PopupCard(onDismiss = onClose) {
            // The card's own close path is onClose too, so dialling from it also closes the
            // dialog.
            AgentDetailCard(bean = setting, onClick = onClose)
        }
    }

    /** The agent's picture (webViewUrl), name, WeChat id and phone; the phone dials. */
    @Composable
    fun AgentDetailCard(bean: PrivateDomainTrafficSettingBean, onClick: () -> Unit) {
        val context = LocalContext.current
        val info = bean.agentCardInfo
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The picture is drawn only for a non-blank webViewUrl; the name then prefers
            // agentName, then the card's nickName, then nothing.
            if (!bean.webViewUrl.isNullOrBlank()) {
                PopupImage(bean.webViewUrl, Modifier.size(180.dp), "代理名片")
                Spacer(Modifier.height(12.dp))
            }
            Text(
                text = bean.agentName ?: info?.nickName ?: "",
                style = TextStyle(color = TitleColor, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            )
            // The WeChat id line appears only when the card has one, and tapping it copies the id.
            if (!info?.wxNo.isNullOrBlank()) {
                Text(
                    text = "微信号：${info?.wxNo}（点击复制）",
                    style = TextStyle(color = BodyColor, fontSize = 13.sp),
                    modifier = Modifier.padding(top = 6.dp).clickable { copyText(context, "wxNo", info?.wxNo) }
                )
            }
            if (!info?.mobile.isNullOrBlank()) {
                // The dial happens before onClick, so the dialer is launched before the popup
                // closes.
                ActionButton(text = "拨打 ${info?.mobile}") {
                    dial(context, info?.mobile)
                    onClick()
                }
            }
        }
    }

    /** The customer-service card: name and phone, or the QR code when it has one. */
    @Composable
    fun ServiceCard(card: MineCustomerServiceCardUiModel, onClick: () -> Unit) {
        val context = LocalContext.current
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = card.name ?: "", style = TextStyle(color = TitleColor, fontSize = 16.sp, fontWeight = FontWeight.Bold))
            if (!card.mobile.isNullOrBlank()) {
                // The phone line is left out for a blank mobile.
                Text(text = card.mobile ?: "", style = TextStyle(color = BodyColor, fontSize = 14.sp), modifier = Modifier.padding(top = 6.dp))
            }
            // With isQr true the button only calls onClick and dials nothing; otherwise it dials
            // the mobile, which dial skips when blank, and then calls onClick.
            ActionButton(text = if (card.isQr == true) "扫码添加" else "联系客服") {
                if (card.isQr != true) dial(context, card.mobile)
                onClick()
            }
        }
    }
}

/**
 * The button runs only the given lambda; whether a popup closes afterwards is up to the caller's
 * code.
 */
@Composable
private fun ActionButton(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        style = TextStyle(color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium),
        textAlign = TextAlign.Center,
        modifier = Modifier
            .padding(top = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(AccentColor)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 11.dp)
    )
}

/** The consult popup of the room: its QR image, two lines of text and the phone. */
object PrivateDomainTrafficPopup {
    /** jumpType 1 dials the phone from the button; otherwise the button copies it. */
    @Composable
    fun show(bean: PrivateDomainTrafficSettingBean, onDismiss: () -> Unit) {
        val context = LocalContext.current
        PopupCard(onDismiss = onDismiss) {
            if (!bean.firstText.isNullOrBlank()) {
                Text(text = bean.firstText, style = TextStyle(color = TitleColor, fontSize = 16.sp, fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)
            }
            if (!bean.secondText.isNullOrBlank()) {
                Text(text = bean.secondText, style = TextStyle(color = BodyColor, fontSize = 13.sp), textAlign = TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
            }
            if (!bean.imgUrl.isNullOrBlank()) {
                PopupImage(bean.imgUrl, Modifier.padding(top = 12.dp).size(180.dp), "二维码")
            }
            if (!bean.popupImgText.isNullOrBlank()) {
                Text(text = bean.popupImgText, style = TextStyle(color = BodyColor, fontSize = 12.sp), modifier = Modifier.padding(top = 8.dp))
            }
            // remarkPhone is used only when phone is null; an empty phone is kept as it is, so the
            // button stays hidden even if remarkPhone is set.
            val phone = bean.phone ?: bean.remarkPhone
            if (!phone.isNullOrBlank()) {
                // The button never closes the popup; jumpType 1 dials, and any other value, null
                // included, copies the number.
                ActionButton(text = if (bean.jumpType == 1) "拨打 $phone" else "复制 $phone") {
                    if (bean.jumpType == 1) dial(context, phone) else copyText(context, "phone", phone)
                }
            }
        }
    }
}

/** A QR code with its caption; onClose closes it. */
@Composable
fun QrcodePopupDialog(caption: String, url: String?, onClose: () -> Unit) {
    // No Dialog is opened here; the caller hosts the card and closes it from onClose.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(text = caption, style = TextStyle(color = TitleColor, fontSize = 15.sp, fontWeight = FontWeight.Bold), modifier = Modifier.weight(1f))
            Text(text = "✕", style = TextStyle(color = BodyColor, fontSize = 16.sp), modifier = Modifier.clickable(role = Role.Button, onClick = onClose).padding(4.dp))
        }
        PopupImage(url, Modifier.padding(top = 12.dp).size(200.dp), caption)
    }
}

/**
 * The agent id form: the typed id goes to onInputChanged as it changes; the confirm button calls
 * onConfirm, the close and the scrim onDismiss.
 */
@Composable
fun BindAgentIdPopupComponent(
    onInputChanged: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit = {},
) {
    // rememberSaveable keeps the typed id across configuration changes while the form stays in
    // composition.
    var text by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(text = "绑定代理", style = TextStyle(color = TitleColor, fontSize = 16.sp, fontWeight = FontWeight.Bold), modifier = Modifier.weight(1f))
            Text(text = "✕", style = TextStyle(color = BodyColor, fontSize = 16.sp), modifier = Modifier.clickable(role = Role.Button, onClick = onDismiss).padding(4.dp))
        }
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFF5F6FA))
                .padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.weight(1f)) {
                // In the Box the hint is drawn first, under the field, and only while nothing has
                // been typed.
                if (text.isEmpty()) BindAgentIdPopupSingletons.hintTextLambda()
                // Every change is stored trimmed, so typing "12 " becomes "12" at once and a space
                // typed before the next digit never stays, while a pasted "1 2" keeps its inner
                // space.
                BasicTextField(
                    value = text,
                    onValueChange = { text = it.trim(); onInputChanged(text) },
                    singleLine = true,
                    textStyle = TextStyle(color = TitleColor, fontSize = 14.sp),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            if (text.isNotEmpty()) {
                // Clearing resets the field and also reports "" so the caller's copy of the id
                // stays in step.
                Box(Modifier.clickable { text = ""; onInputChanged("") }) { BindAgentIdPopupSingletons.clearIconLambda() }
            }
        }
        ActionButton(text = "确定") {
            // onConfirm gets no argument; the caller must keep the id it got from onInputChanged.
            // A blank id only shows a toast.
            if (text.isBlank()) ToastUtils.showMessageIfNotNull("请输入代理ID") else onConfirm()
        }
    }
}

@Preview
@Composable
fun BindAgentIdPopupComponentPreview() {
    // onConfirm is left at its default, which does nothing.
    BindAgentIdPopupComponent(onInputChanged = {}, onDismiss = {})
}

/** The store the user follows, and the bind actions. */
object UserAgentStoreComponents {
    /**
     * Body style shared by the follow card's detail lines.
     */
    @Composable
    fun defaultTextStyle(): TextStyle = TextStyle(color = BodyColor, fontSize = 14.sp)

    /** The followed store (name and number) and its agent (nickname, number, role). */
    @Composable
    fun FollowCard(item: FollowInfoBean, onClick: () -> Unit) {
        // The whole card is one button for onClick.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(14.dp)
        ) {
            // A store code of "0" means no store is bound.
            val hasStore = !item.stationCode.isNullOrBlank() && item.stationCode != "0"
            Text(
                text = if (hasStore) (item.stationName ?: "") else "暂未绑定门店",
                style = TextStyle(color = TitleColor, fontSize = 15.sp, fontWeight = FontWeight.Bold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The store number line appears only when a store is bound.
            if (hasStore) Text(text = "门店编号：${item.stationCode}", style = defaultTextStyle())
            if (!item.nickname.isNullOrBlank()) {
                // The role is appended in full-width brackets when it is not null, so nickname "A"
                // and role "x" give "代理：A（x）".
                Text(text = "代理：${item.nickname}" + (item.role?.let { "（$it）" } ?: ""), style = defaultTextStyle())
            }
            if (!item.zListId.isNullOrBlank()) Text(text = "代理编号：${item.zListId}", style = defaultTextStyle())
        }
    }

    /** The bind action sheet's rows: scan the agent code, enter the agent id, cancel. */
    @Composable
    fun StoreActions(onFirst: () -> Unit, onSecond: () -> Unit, onThird: () -> Unit) {
        // Only the top corners are rounded, since the sheet sits against the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                .background(Color.White)
        ) {
            SheetRow("扫一扫代理码", onFirst)
            HorizontalDivider(color = Color(0xFFF2F3F5))
            SheetRow("输入代理ID", onSecond)
            // The 8 dp grey band keeps the cancel row apart from the two actions.
            Spacer(Modifier.fillMaxWidth().height(8.dp).background(Color(0xFFF5F6FA)))
            SheetRow("取消", onThird)
        }
    }

    @Composable
    private fun SheetRow(text: String, onClick: () -> Unit) {
        Text(
            text = text,
            style = TextStyle(color = TitleColor, fontSize = 16.sp),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(vertical = 15.dp)
        )
    }
}

/**
 * The floating navigation (the template's guide items) at the side of the page: folded it shows
 * one round button, unfolded the items with their icon and text; each opens its link under
 * `channel` (the site domain). `clickCount` is the accent colour. Hidden templates draw nothing.
 */
@Composable
fun SuspendedNavComponent(
    inuseTemplate: InuseTemplateBean?,
    dataBean: DataBean?,
    channel: String?,
    targetType: String?,
    clickCount: String?,
    modifier: Modifier = Modifier,
) {
    // A null template counts as not hidden; no guide items also draws nothing.
    val items = dataBean?.guideFollowUpList.orEmpty()
    if (inuseTemplate?.isHidden == true || items.isEmpty()) return
    val context = LocalContext.current
    val accent = ColorUtils.parseColor(clickCount, AccentColor)
    // Keyed on isFold, so a new fold setting from the template resets the local state, which
    // starts folded only when isFold is true.
    var folded by rememberSaveable(inuseTemplate?.isFold) { mutableStateOf(inuseTemplate?.isFold == true) }
    // End alignment keeps the items flush with the toggle button at the side.
    Column(modifier = modifier, horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!folded) {
            items.forEach { item ->
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White)
                        .border(1.dp, accent, RoundedCornerShape(20.dp))
                        .clickable(role = Role.Button) {
                            // The target prefers url over link and the item's tid over the
                            // template's roomnum.
                            ComponentNavigator.navigateTo(context, item.linkType, item.url ?: item.link, channel, item.tid ?: inuseTemplate?.roomnum)
                        }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon prefers img over imgUrl, and desc doubles as its description.
                    PopupImage(item.img ?: item.imgUrl, Modifier.size(22.dp).clip(CircleShape), item.desc)
                    Spacer(Modifier.width(6.dp))
                    Text(text = item.desc ?: item.title ?: "", style = TextStyle(color = TitleColor, fontSize = 13.sp), maxLines = 1)
                }
            }
        }
        // The same round button folds and unfolds; the top padding places the text near the middle
        // of the 44 dp circle.
        Text(
            text = if (folded) "导航" else "收起",
            style = TextStyle(color = Color.White, fontSize = 12.sp),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(accent)
                .clickable(role = Role.Button) { folded = !folded }
                .padding(top = 13.dp)
        )
    }
}

@Preview
@Composable
fun SuspendedNavPreview() {
    SuspendedNavSingletons.navBox()
}
