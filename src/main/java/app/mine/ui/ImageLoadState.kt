/*
 * Same three-state shape as ImageDecodeState, but private, so only this file sees it.
 */
package app.mine.ui

import androidx.compose.ui.graphics.ImageBitmap

private sealed interface ImageLoadState {
    data object Loading : ImageLoadState
    data class Ready(val bitmap: ImageBitmap) : ImageLoadState
    data object Failed : ImageLoadState
}
