/*
 * Attaches click, text-colour and size spans to a SpannableStringBuilder over a range that
 * defaults to the whole text. Each setter returns without doing anything when start or end falls
 * outside 0..length. ClickSpan forwards clicks to a lambda and draws its text in the existing
 * colour, with no underline.
 */
package app.melrarix

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.vellevik.lib_base.R
import res.ColorResolver

object SpanStyler {
    /**
     * @param start 起始
     * @param end 结束
     * @param onClick 点击事件
     */
    fun setClickSpan(
        sp: SpannableStringBuilder,
        start: Int = 0,
        end: Int = sp.length,
        onClick: (view: View) -> Unit
    ) {
        // The range includes sp.length, so end equal to the length passes, while -1 or length+1
        // returns quietly instead of throwing.
        if (start !in 0..sp.length) return
        if (end !in 0..sp.length) return
        sp.setSpan(ClickSpan(onClick), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }


    /**
     *
     * @param start Int
     * @param end Int
     * @param color Int
     */
    fun setColorSpan(
        sp: SpannableStringBuilder,
        color: Int = ColorResolver.getColor(R.color.color_00B849),
        start: Int = 0,
        end: Int = sp.length
    ) {
        if (start !in 0..sp.length) return
        if (end !in 0..sp.length) return
        // Exclusive-exclusive flags keep text inserted later at either edge from taking the
        // colour.
        sp.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }


    /**
     * 区间大小
     * @param size 像素
     */
    fun setSizeSpan(
        sp: SpannableStringBuilder,
        size: Int,
        start: Int = 0,
        end: Int = sp.length,
    ) {
        if (start !in 0..sp.length) return
        if (end !in 0..sp.length) return
        // The true flag counts size in dip, so 14 renders as 14dp, not 14 pixels.
        val textSizeSpan = AbsoluteSizeSpan(size, true)
        sp.setSpan(textSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }



    class ClickSpan(private val action: (view: View) -> Unit) : ClickableSpan() {
        override fun onClick(v: View) {
            action(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            // The colour is saved before super, because super.updateDrawState applies the link
            // colour; restoring it afterwards keeps the text's colour.
            val textColor = ds.color
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            val color = ColorResolver.getColor(R.color.transparent)
            ds.color = textColor
            // A transparent background is set.
            ds.bgColor = color
        }
    }

}
