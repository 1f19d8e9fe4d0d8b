/*
 * Shows a modal dialog with a title, a QR code built from `content`, a caption and a close button.
 * A `produceState` coroutine turns `content` into an `ImageDecodeState` (Loading, Failed, or Ready
 * with a bitmap). The QR box then switches on that state to show a spinner, a failure text or the
 * image. Theme colors drive the card gradient, the frame around the QR box and the spinner. Both
 * the outside-tap dismiss request and the close button call the same `onDismiss`.
 */
package app.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import iconfont.MaterialIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import qrcode.ImageRequest.ImageRequestBuilder

/**
 * The dialog holds no visibility state of its own, so the caller must stop composing it from
 * within `onDismiss` for it to close.
 */
@Composable
internal fun MineEntryQrDialog(
    title: String,
    content: String,
    theme: MineEntryQrDialogTheme,
    onDismiss: () -> Unit,
) {
    // The application context is captured so the work running on `Dispatchers.Default` holds the
    // app-wide context rather than the current screen's.
    val context = LocalContext.current.applicationContext
    // The pixel size matches the 200.dp box below; at density 2.0 this is 400 px, so the bitmap
    // fills the box without scaling. Keep both 200.dp values and this one in step.
    val qrSizePx: Int = LocalDensity.current.run { 200.dp.roundToPx() }
    // The QR bitmap is generated off the main thread; blank content fails immediately.
    val bitmapState: ImageDecodeState = produceState<ImageDecodeState>(
        initialValue = ImageDecodeState.Loading,
        key1 = content,
        key2 = qrSizePx,
    ) {
        // `produceState` restarts this block when `content` or `qrSizePx` changes but keeps the
        // last value. Without this reset, the previous QR code or failure text would stay on
        // screen until the new bitmap is ready.
        value = ImageDecodeState.Loading
        value = if (content.isBlank()) {
            ImageDecodeState.Failed
        } else {
            withContext(Dispatchers.Default) {
                // `runCatching` turns any exception from building or encoding into null. A thrown
                // error and a null `createBitmap` result therefore both end as `Failed`.
                val bitmap: ImageBitmap? = runCatching {
                    ImageRequestBuilder(context)
                        .content(content)
                        .size(qrSizePx)
                        .build()
                        .createBitmap()
                        ?.asImageBitmap()
                }.getOrNull()

                if (bitmap != null) {
                    ImageDecodeState.Ready(bitmap)
                } else {
                    ImageDecodeState.Failed
                }
            }
        }
    }.value

    // Turning off the platform default width lets the 0.84 fraction below apply to the full window
    // width instead of the platform's narrower dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // This outer box only sets the width. The card and the close button are its siblings, so
        // the button can be aligned over the card's top-end corner.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.84f),
        ) {
            // The clip comes before the background so the gradient, which runs from
            // `theme.backgroundStart` at the top to white at the bottom, gets rounded corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                theme.backgroundStart,
                                Color.White,
                            ),
                        ),
                    )
                    .padding(horizontal = 24.dp, vertical = 28.dp),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = title,
                        color = Color(0xFF202124),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The 8.dp padding over `theme.qrBorder` draws a frame, making the framed QR
                    // area 216.dp square.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(theme.qrBorder)
                            .padding(8.dp),
                    ) {
                        // The white fill sits behind the spinner and the failure text as well as
                        // the bitmap, so the area looks the same in all three states.
                        Box(
                            modifier = Modifier
                                .size(200.dp)
                                .background(Color.White, RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The `when` covers every state. In the `Ready` branch, `bitmapState`
                            // is smart-cast so its bitmap can be read directly.
                            when (bitmapState) {
                                ImageDecodeState.Loading -> CircularProgressIndicator(
                                    modifier = Modifier.size(28.dp),
                                    color = theme.accent,
                                    strokeWidth = 2.dp,
                                )
                                ImageDecodeState.Failed -> Text(
                                    text = "二维码生成失败，请稍后重试",
                                    modifier = Modifier.padding(horizontal = 24.dp),
                                    color = Color(0xFF919499),
                                    fontSize = 13.sp,
                                    textAlign = TextAlign.Center,
                                )
                                is ImageDecodeState.Ready -> Image(
                                    bitmap = bitmapState.bitmap,
                                    contentDescription = title,
                                    modifier = Modifier.size(200.dp),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "请让代理扫一扫",
                        color = Color(0xFF60646B),
                        fontSize = 16.sp,
                    )
                }
            }
            // Declared after the card, so it is drawn on top of it. The 40.dp square is the tap
            // target, shifted 4.dp in from the right and 12.dp down from the top edge.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-4).dp, y = 12.dp)
                    .size(40.dp)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                // The close glyph is drawn from an icon font, looked up by its code string.
                MaterialIcons.DesignSystemIcon(
                    iconCode = "close-line",
                    fontSize = 32.sp,
                    tint = Color(0xFF919499),
                )
            }
        }
    }
}
