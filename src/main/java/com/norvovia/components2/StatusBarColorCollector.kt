/*
 * Turns each Float a flow emits into a white status-bar colour with that alpha. On every emit it
 * also sets dark status-bar icons.
 */
package com.norvovia.components2

import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.flow.FlowCollector

class StatusBarColorCollector(private val window: Window) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // The value is scaled to 0–255. For example, 0.5 gives 127.5, which toInt truncates to
        // 127. Values below 0 clamp to 0, and values above 1 clamp to 255.
        val alphaInt = (value * 255).toInt().coerceIn(0, 255)
        // 设置状态栏颜色为白色，并调整透明度
        window.statusBarColor = Color.argb(alphaInt, 255, 255, 255)
        // 状态栏始终使用浅色外观（深色图标）
        WindowInsetsControllerCompat(window, window.decorView)
            .isAppearanceLightStatusBars = true
    }
}
