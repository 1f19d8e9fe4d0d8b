package com.norvovia.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint

/**
 * Draws a composable in grayscale when isGray is true. Its content goes into an offscreen layer
 * whose paint applies a zero-saturation color matrix; otherwise the modifier is returned
 * unchanged.
 */
fun Modifier.grayScale(isGray: Boolean, ):Modifier{
    return if (isGray) {
        this.drawWithContent {
            val paint = Paint()
            val colorMatrix = ColorMatrix().apply {
                setToSaturation(0f)
            }
            paint.colorFilter = ColorFilter.colorMatrix(colorMatrix)

            // The layer's paint filters everything drawn until restore, which composites the
            // grayscale result back.
            drawContext.canvas.saveLayer(
                Rect(Offset.Zero, size),
                paint
            )
            drawContent()
            drawContext.canvas.restore()
        }
    }else{
        this
    }
}
