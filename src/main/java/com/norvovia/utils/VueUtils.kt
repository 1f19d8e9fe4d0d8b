/*
 * Helpers for Compose screens laid out against a 375-unit design width: size conversion scaled to
 * the screen's width in dp, title-box colour and height, radius to percent, and wrapping fixes for
 * Chinese text.
 */
package com.norvovia.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object VueUtils {

    /**
     * 修复中文和字母数字混合文本换行问题
     * 用空格连接中文和字母时，周围产生连续空格导致换行
     * 使用不间断空格和词连接符来避免这个问题
     */
    fun fixWordWrap(text: String): String {
        if (text.isBlank()) return text
        // 将中文和字母/数字之间的普通空格替换为不间断空格
        var result = text.replace(Regex("([\\u4e00-\\u9fa5])\\s+([0-9A-Za-z])"), "$1\u00A0$2")
        // The whitespace cases are handled first, so a spaced pair gets a no-break space while an
        // adjacent pair gets a word joiner (U+2060).
        result = result.replace(Regex("([\\u4e00-\\u9fa5])([0-9A-Za-z])"), "$1\u2060$2")
        result = result.replace(Regex("([0-9A-Za-z])\\s+([\\u4e00-\\u9fa5])"), "$1\u00A0$2")
        result = result.replace(Regex("([0-9A-Za-z])([\\u4e00-\\u9fa5])"), "$1\u2060$2")
        // 中文字符之间使用词连接符避免中文换行
        result = result.replace(Regex("([\\u4e00-\\u9fa5])(?=[\\u4e00-\\u9fa5])"), "$1\u2060")
        return result
    }

    private const val DESIGN_WIDTH = 375

    /**
     * px 转 dp
     */
     fun pxToDp(context: Context, px: Float): Float {
        // Scales by screen width in dp over 375; for example, 1080 px at density 3 gives 360 dp,
        // so 20 design px becomes 20 × 360 / 375 = 19.2.
        val metrics: DisplayMetrics = context.resources.displayMetrics
        // 按设计宽度等比缩放
        return px * (metrics.widthPixels / metrics.density) / DESIGN_WIDTH
    }

    /**
     * px 转 sp
     */
     fun pxToSp(context: Context, px: Float): TextUnit = (pxToDp(context, px)).sp

     fun formatComTitleBoxBg(titleBoxBg:String?,titleBoxBgColor:String?): Color {
        return if(titleBoxBg == "none"){
            Color.Transparent
        } else {
            ColorUtils.parseColor(titleBoxBgColor, Color.Transparent)
        }
    }

    fun formatComTitleBoxHeight(context: Context,titleBoxPt:Int?,titleBoxTitleFontSize:Int?): Dp {
        // With both values null, 32 + 18 = 50 design units are converted.
        return pxToDp(context, ((titleBoxPt?:32) + (titleBoxTitleFontSize?:18))
            .toFloat()).dp
    }

    /**
     * 圆角的数值转百分比
     */
    fun roundRadiusToPercent(radius: Int?): Int {
        val r = radius ?: 0
        // For example, 30 gives 15, 150 is capped at 50, and negative values give 0.
        val percent = (r / 2f).coerceIn(0f, 50f)
        return percent.toInt()
    }

    /**
     * The float result is truncated toward zero, so 19.2 becomes 19.
     */
    fun pxToDp(context: Context, px: Int): Int = pxToDp(context, px.toFloat()).toInt()

    fun pxToSp(context: Context, px: Int): TextUnit = pxToSp(context, px.toFloat())
}
