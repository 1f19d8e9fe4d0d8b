/*
 * Fetches the first swipe item's image through the shared Coil loader only to read its pixel size
 * as (width, height), with null for any failure or unusable result.
 */
package com.norvovia.components2

import coil3.SingletonImageLoader
import coil3.BitmapImage
import android.content.Context
import com.norvovia.bean.SwipeItemBean
import coil3.request.ImageRequest
import coil3.request.crossfade
import kotlin.coroutines.cancellation.CancellationException

/** Loads the first item's image and returns its width and height, or null if unavailable. */
class SwipeImageSizeLoader(private val context: Context, private val list: List<SwipeItemBean>) {

    suspend fun load(): Pair<Int, Int>? {
        return try {
            val imageLoader = SingletonImageLoader.get(context)
            // getOrNull keeps an empty list from throwing here.
            val req = ImageRequest.Builder(context).data(list.getOrNull(0)?.imgUrl).crossfade(true).build()
            val result = imageLoader.execute(req)
            val bitmap = (result.image as? BitmapImage)?.bitmap
            // Both sides must be positive; a 0×300 bitmap yields null, not Pair(0, 300).
            if (bitmap?.width != null && bitmap?.height != null && bitmap.width > 0 && bitmap.height > 0) {
                Pair(bitmap.width, bitmap.height)
            } else {
                null
            }
        } catch (e: CancellationException) {
            // Rethrown so the coroutine is cancelled instead of reporting null.
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
