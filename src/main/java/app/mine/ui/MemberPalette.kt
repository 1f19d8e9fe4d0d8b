/*
 * Bundles five colors in a file-private data class compared by value.
 */
package app.mine.ui

import androidx.compose.ui.graphics.Color

private data class MemberPalette(
    val backgroundStart: Color,
    val backgroundEnd: Color,
    val accent: Color,
    val accentMuted: Color,
    val expandBackground: Color
)
