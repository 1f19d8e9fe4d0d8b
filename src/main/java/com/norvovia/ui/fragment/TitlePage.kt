package com.norvovia.ui.fragment

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The plain page of a bottom-menu tab that has no content of its own in this app: its title,
 * centred on the page.
 */
internal object TitlePage {

    fun create(context: Context, title: String, textColor: Int = Color.BLACK, background: Int = Color.WHITE): View =
        FrameLayout(context).apply {
            setBackgroundColor(background)
            addView(
                TextView(context).apply {
                    text = title
                    textSize = 18f
                    setTextColor(textColor)
                },
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                ),
            )
        }
}
