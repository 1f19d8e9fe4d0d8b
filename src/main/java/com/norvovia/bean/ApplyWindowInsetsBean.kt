package com.norvovia.bean

import android.view.View
import androidx.core.view.WindowInsetsCompat

/**
 * The window insets the home activity received, passed on to its pages.
 */
data class ApplyWindowInsetsBean(
    val view: View,
    val insets: WindowInsetsCompat,
)
