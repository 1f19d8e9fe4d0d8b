/*
 * Fetches one background image through the app-wide Coil loader and converts it to a Compose
 * ImageBitmap, turning every failure into null.
 */
package com.norvovia.components2

import coil3.SingletonImageLoader
import coil3.BitmapImage
import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.norvovia.bean.ComBgConfigBean
import coil3.request.ImageRequest
import coil3.request.crossfade
import kotlin.coroutines.cancellation.CancellationException

/** Loads the background image of [bean] as an [ImageBitmap]; returns null when loading fails. */
class BgConfigImageLoader(private val context: Context, private val bean: ComBgConfigBean?) {

    suspend fun load(): ImageBitmap? {
        return try {
            val imageLoader = SingletonImageLoader.get(context)
            // A null bean makes the !! throw, which the general catch below turns into a null
            // return.
            val request = ImageRequest.Builder(context).data(bean!!.imageUrl).crossfade(true).build()
            val result = imageLoader.execute(request)
            (result.image as? BitmapImage)?.bitmap?.asImageBitmap()
        } catch (e: CancellationException) {
            // Cancellation is rethrown first because it is itself an Exception and the next catch
            // would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
