/*
 * Public data class bundling three colors, compared and copied by value.
 */
package app.mine.ui

import androidx.compose.ui.graphics.Color

data class MineEntryQrDialogTheme(
    val backgroundStart: Color,
    val qrBorder: Color,
    val accent: Color
)
