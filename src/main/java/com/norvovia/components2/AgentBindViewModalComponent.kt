/*
 * Shows a scan-to-bind-agent prompt in Compose. It appears either as a full page anchored to the
 * bottom or as a centered card over a dim scrim, chosen by showSet.showMode from the DataBean. The
 * entry composable works out the mode and a force-bind flag. It builds one close handler, which
 * does nothing when binding is forced, and passes it to the back handler, the scrim and the close
 * button. AgentBindContent draws the title, an optional guide line, a fixed illustration and the
 * scan button. Click-absorbing layers at the root and on the card stop taps from reaching whatever
 * lies underneath.
 */
package com.norvovia.components2

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.norvovia.bean.BindRuleSetBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.PageContentConfigBean
import com.norvovia.bean.ShowSetBean

// ==================== 资源 URL ====================

private const val SCAN_PIC_URL = "https://static.media.example/zhibo/images/agent/scan-pic/scan-pic.png"
/**
 * Both image URLs are fixed constants: from the config bean, only title and introGuide change what
 * is shown.
 */
private const val SCAN_ICON_URL = "https://static.media.example/zhibo/images/agent/scan-pic/scan-icon.png"

/** 顶部渐变（#E5F0FF → #F0F7FE → 白） */
private val VerticalGradientBrush = Brush.verticalGradient(
    colors = listOf(
        Color(0xFFE5F0FF),
        Color(0xFFF0F7FE),
        Color(0xFFFFFFFF),
        Color(0xFFFFFFFF),
    ),
)

/** 按钮渐变（#006CFF → #00A5FF） */
private val HorizontalGradientBrush = Brush.horizontalGradient(
    colors = listOf(
        Color(0xFF006CFF),
        Color(0xFF00A5FF),
    ),
)

// ==================== 主入口 ====================

/**
 * 扫码绑定代理弹窗 —— Compose 原生实现。
 *
 * 根据 showSet.showMode 呈现：
 * - `"popup"` → 居中浮层（alpha 0.5 遮罩 + 居中卡片）
 * - `"page"`  → 全屏 + 线性渐变背景
 *
 * @param bean                  数据对象；所有字段可选，缺失时用默认值填充。
 * @param onPrimary             主按钮「扫一扫代理码」回调；
 * @param onSecondary           关闭按钮回调；受 forceBind 控制可屏蔽物理返回与 × 按钮；
 */
@Composable
fun AgentBindViewModalComponent(
    bean: DataBean? = null,
    onPrimary: () -> Unit = {},
    onSecondary: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // A null bean makes all three of these null, so every default below applies: page mode, not
    // forced, default title, no guide line.
    val showSet = bean?.showSet
    val bindRuleSet = bean?.bindRuleSet
    val pageContent = bean?.pageContentConfig

    // Only the exact string "page" selects page mode; "popup", any unknown string or a blank value
    // all fall through to the overlay branch, while null becomes "page".
    val showMode = showSet?.showMode ?: "page"
    // Only the value 1 forces binding; null, 0, 2 or any other number leaves the dialog closable.
    val forceBind = bindRuleSet?.forceBind == 1
    // inset is the single switch used below for top padding, alignment, scrim, corner radius and
    // card size.
    val inset = showMode == "page"

    // 强制绑定时关闭操作为空操作；非强制走 onSecondary
    val handleClose: () -> Unit = if (forceBind) remember { {} } else onSecondary

    // 强制绑定时屏蔽物理返回键
    BackHandler(enabled = true, onBack = { handleClose() })

    // Remembered so the same source survives recomposition; with indication = null, the root
    // swallows taps without a ripple.
    val overlayInteraction = remember { MutableInteractionSource() }

    // 根节点：
    // 1. 用 clickable + indication=null 把点击事件吸住，避免穿透到底层列表（inset/非 inset 都要拦截）；
    // 2. page/overlay 模式都走 Box 的 contentAlignment 定位（BottomCenter/Center），无需 inner Box。
    Box(
        modifier = modifier
            .fillMaxSize()
            // inset=true → page 模式：顶部需避开状态栏，并额外留一段留白
            .then(if (inset) Modifier.statusBarsPadding().padding(top = 58.dp) else Modifier)
            .clickable(
                interactionSource = overlayInteraction,
                indication = null,
                onClick = { /* 吸收点击，禁止穿透底层列表 */ },
            ),
        contentAlignment = if (inset) Alignment.BottomCenter else Alignment.Center,
    ) {
        // overlay 模式时半透明遮罩（点击触发 handleClose）
        if (!inset) {
            // Declared before the card, so it is drawn underneath it; 0x80 alpha is about 50%
            // black over the whole screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x80000000))
                    .then(
                        if (forceBind) {
                            // 强制绑定：遮罩不响应点击，保持"半透明可视 + 无操作锁定"
                            Modifier
                        } else {
                            // Reached only when forceBind is false, so handleClose here is
                            // onSecondary itself.
                            Modifier.clickable(onClick = handleClose)
                        },
                    ),
            )
        }

        // 内容卡片
        AgentBindContent(
            bean = pageContent,
            isPage = inset,
            onPrimary = onPrimary,
            onSecondary = handleClose,
            showClose = !forceBind,
            modifier = if (inset) {
                // In page mode, the card fills what remains after the status bar padding plus
                // 58dp, leaving a strip at the top where the content underneath stays visible.
                Modifier.fillMaxSize()
            } else {
                // In popup mode, the card is the container width minus 40dp, its height follows
                // its content, and the parent's Center alignment places it.
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            },
        )
    }
}

// ==================== 内容区 ====================

@Composable
private fun AgentBindContent(
    bean: PageContentConfigBean?,
    isPage: Boolean,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
    showClose: Boolean,
    modifier: Modifier = Modifier,
) {
    // Needed only to build the Coil ImageRequest for the illustration.
    val context = LocalContext.current

    // A title that is null, empty or only whitespace falls back to the default text.
    val title = bean?.title?.takeIf { it.isNotBlank() } ?: "扫码绑定您的专属代理"
    val introGuide = bean?.introGuide ?: ""

    // 内容区点击吸收（避免穿透到遮罩触发 onSecondary）
    // remember 包 MutableInteractionSource，避免每次 recompose 重建
    val contentInteraction = remember { MutableInteractionSource() }
    // clip comes before background so the gradient follows the 16dp corners in popup mode; in page
    // mode the radius is 0, so the corners stay square. navigationBarsPadding is applied after
    // background, so the gradient runs behind the navigation bar while the content is pushed above
    // it.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(if (isPage) 0.dp else 16.dp))
            .background(VerticalGradientBrush)
            .clickable(
                interactionSource = contentInteraction,
                indication = null,
                onClick = { /* 吸收卡片内点击 */ },
            )
            // page 模式底部安全区留白
            .then(if (isPage) Modifier.navigationBarsPadding() else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // 关闭按钮（右上角）；强制绑定时隐藏
        if (showClose) {
            // Drawn as a direct Box child aligned TopEnd. With 16dp padding around a 32dp circle,
            // it spans 16dp to 48dp from the card's top.
            CloseButton(
                onClick = onSecondary,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp),
            )
        }

        // The top padding works out to 12 + 36 = 48dp, which equals 16 + 32, so the title starts
        // exactly at the close button's bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // 关闭按钮预留 32dp + 16dp margin，避免标题被压到右上按扭
                .padding(horizontal = 20.dp)
                .padding(top = 12.dp + 36.dp, bottom = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // 标题
            Text(
                text = title,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    color = Color(0xFF202124),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 36.sp,
                ),
            )

            // Only null becomes empty, so a whitespace-only introGuide still produces the 12dp
            // spacer and a blank line.
            if (introGuide.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = introGuide,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color(0xFF60646B),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 20.sp,
                    ),
                )
            }

            // Fixed gaps set the vertical rhythm: 44dp before the illustration, 16dp and 5dp
            // between the captions, then 44dp before the button.
            Spacer(Modifier.height(44.dp))

            // 扫码示意图
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(SCAN_PIC_URL)
                    .crossfade(true)
                    .build(),
                contentDescription = "扫码示意图",
                modifier = Modifier
                    .size(120.dp)
                    .clip(RoundedCornerShape(12.dp)),
            )

            Spacer(Modifier.height(16.dp))

            Text(
                text = "扫码快速绑定",
                textAlign = TextAlign.Center,
                style = TextStyle(
                    color = Color(0xFF202124),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 26.sp,
                ),
            )

            Spacer(Modifier.height(5.dp))

            Text(
                text = "扫描代理专属二维码，一键绑定",
                textAlign = TextAlign.Center,
                style = TextStyle(
                    color = Color(0xFF919499),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 22.sp,
                ),
            )

            Spacer(Modifier.height(44.dp))

            // 主按钮：扫一扫代理码
            ScanButton(onClick = onPrimary)
        }
    }
}

// ==================== 关闭 / 主按钮 ====================

@Composable
private fun CloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // RoundedCornerShape(50) means 50 percent, which turns the 32dp square into a circle; 0x1A
    // alpha is roughly 10% black.
    Box(
        modifier = modifier
            .size(32.dp)
            .clip(RoundedCornerShape(50))
            .background(Color(0x1A000000))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The cross is a text glyph, so its size follows fontSize rather than an icon size.
        Text(
            text = "✕",
            color = Color(0xFF60646B),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * Takes the full width of the Column, which is the card width minus 20dp on each side, and places
 * the icon and label as one centered row.
 */
@Composable
private fun ScanButton(onClick: () -> Unit) {
    val context = LocalContext.current
    // clip precedes background and clickable, so both the gradient and the press ripple stay
    // inside the 10dp rounded shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(55.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(HorizontalGradientBrush)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // A 30dp icon and a 10dp gap sit before the label; the Row wraps its content so the
            // pair stays centered.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(SCAN_ICON_URL)
                    .crossfade(true)
                    .build(),
                contentDescription = "扫码图标",
                modifier = Modifier.size(30.dp),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = "扫一扫代理码",
                style = TextStyle(
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 22.sp,
                ),
            )
        }
    }
}

// ==================== Preview ====================

@Preview(name = "AgentBindViewModal - page 模式", showBackground = true, heightDp = 640)
@Composable
private fun AgentBindViewModalPagePreview() {
    // Callbacks are empty, so taps do nothing here; heightDp 640 gives page mode a fixed height to
    // fill.
    AgentBindViewModalComponent(
        bean = DataBean(
            showSet = ShowSetBean("page", "every"),
            bindRuleSet = BindRuleSetBean(0, 1),
            pageContentConfig = PageContentConfigBean(
                title = "扫码绑定您的专属代理",
                introGuide = "请尽快绑定，避免影响您的权益",
            ),
        ),
        onPrimary = { },
        onSecondary = { },
    )
}

/**
 * Shows the overlay path: a scrim behind a centered, rounded card with the close button visible.
 */
@Preview(name = "AgentBindViewModal - popup 模式", showBackground = true, heightDp = 640)
@Composable
private fun AgentBindViewModalPopupPreview() {
    AgentBindViewModalComponent(
        bean = DataBean(
            showSet = ShowSetBean("popup", "every"),
            bindRuleSet = BindRuleSetBean(0, 0),
            pageContentConfig = PageContentConfigBean(
                title = "扫码绑定您的专属代理",
                introGuide = "请尽快绑定，避免影响您的权益",
            ),
        ),
        onPrimary = { },
        onSecondary = { },
    )
}

/**
 * Uses page mode with binding forced, so the close button is hidden and back presses are ignored.
 */
@Preview(
    name = "AgentBindViewModal - 强制绑定（不可关闭）",
    showBackground = true,
    heightDp = 640,
)
@Composable
private fun AgentBindViewModalForceBindPreview() {
    // Since handleClose is a no-op here, onSecondary would never be called even if it had a body.
    AgentBindViewModalComponent(
        bean = DataBean(
            showSet = ShowSetBean("page", "every"),
            bindRuleSet = BindRuleSetBean(1, 1),
            pageContentConfig = PageContentConfigBean(
                title = "扫码绑定您的专属代理",
                introGuide = "请尽快绑定，避免影响您的权益",
            ),
        ),
        onPrimary = { },
        onSecondary = { },
    )
}
