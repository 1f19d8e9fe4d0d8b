/*
 * Turns CSS-style rgb()/rgba() text or Android color strings into Compose Colors. Blank or
 * unparseable input falls back to the caller's default.
 */
package com.norvovia.utils

import androidx.compose.ui.graphics.Color

object ColorUtils {
    /**
     * Groups 1–3 hold integer channels, and the optional group 4 holds alpha as digits and dots
     * only. Negative or percentage values don't match this pattern and go on to the fallback
     * parser.
     */
    private val RGBA_REGEX = Regex("""rgba?\(\s*(\d+)\s*,\s*(\d+)\s*,\s*(\d+)\s*(?:,\s*([\d.]+)\s*)?\)""")

    /**
     * 解析颜色字符串为Compose颜色
     * 支持格式：
     * 1. rgba(r,g,b,a) 或 rgb(r,g,b) 格式
     * 2. 其他标准颜色格式（#RRGGBB, #AARRGGBB等）
     * 解析失败时使用默认颜色
     */
    fun parseColor(colorStr: String?, defaultColor: Color): Color {
        if (colorStr.isNullOrBlank()) return defaultColor

        // 优先尝试解析rgba/rgb格式
        val rgbaMatch = RGBA_REGEX.matchEntire(colorStr.trim())
        if (rgbaMatch != null) {
            try {
                // Each channel is scaled to 0–1, for example 128 becomes about 0.502. A digit run
                // too long for Int throws NumberFormatException, which the catch turns into the
                // default.
                val r = rgbaMatch.groupValues[1].toInt() / 255f
                val g = rgbaMatch.groupValues[2].toInt() / 255f
                val b = rgbaMatch.groupValues[3].toInt() / 255f
                val aStr = rgbaMatch.groups[4]?.value?.takeIf { it.isNotBlank() }
                // An alpha like "1.2.3" fails to parse and becomes 1, and "1.5" is clamped to 1.
                val a = aStr?.toFloatOrNull() ?: 1f
                return Color(r, g, b, a.coerceIn(0f, 1f))
            } catch (_: Exception) {
                // rgba解析失败，返回默认颜色
                return defaultColor
            }
        }

        // 尝试解析其他标准颜色格式（#RRGGBB, #AARRGGBB等）
        return try {
            // Hex and named forms go through android.graphics.Color.parseColor, which throws
            // IllegalArgumentException on unknown input.
            Color(android.graphics.Color.parseColor(colorStr.trim()))
        } catch (_: Exception) {
            defaultColor
        }
    }
}
