/*
 * Models an image decode as one of three states: loading, bitmap ready, or failed.
 */
package app.mine.ui

import androidx.compose.ui.graphics.ImageBitmap

internal sealed interface ImageDecodeState {
    data object Loading : ImageDecodeState
    data class Ready(val bitmap: ImageBitmap) : ImageDecodeState
    data object Failed : ImageDecodeState
}
