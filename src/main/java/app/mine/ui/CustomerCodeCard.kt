package app.mine.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The customer code: a QR code of [imageUrl] (the user's personal-centre address) in the entry QR
 * dialog, for an agent to scan. Closing the dialog goes to [onClick].
 */
@Composable
fun CustomerCodeCard(
    imageUrl: String?,
    onClick: () -> Unit
) {
    if (imageUrl.isNullOrBlank()) return
    MineEntryQrDialog(
        title = "客户码",
        content = imageUrl,
        theme = MineEntryQrDialogTheme(
            backgroundStart = Color(0xFFEEF4FF),
            qrBorder = Color(0xFFE8EAED),
            accent = Color(0xFF3389FF)
        ),
        onDismiss = onClick
    )
}
