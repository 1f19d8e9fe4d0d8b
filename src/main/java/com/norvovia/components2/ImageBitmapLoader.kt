package com.norvovia.components2

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import coil3.SingletonImageLoader
import coil3.BitmapImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.SuccessResult
import kotlin.coroutines.cancellation.CancellationException

/**
 * ImageBitmap 异步加载器
 * 加载网络图片并转换为 ImageBitmap
 */
class ImageBitmapLoader(
    private val context: Context,
    private val url: String
) {
    suspend fun load(): ImageBitmap? {
        return try {
            val result = SingletonImageLoader.get(context)
                .execute(
                    ImageRequest.Builder(context).data(url).crossfade(true)
                        .build()
                )
            
            // A result that is not a SuccessResult throws here. The catch below turns that, like any other
            // load failure, into null.
            val drawable = (result as SuccessResult).image
            // 只有位图类型的图片才能转换为 ImageBitmap
            val bitmap = when (drawable) {
                is BitmapImage -> drawable.bitmap
                else -> null
            }
            // Null when the drawable is not a BitmapImage.
            bitmap?.asImageBitmap()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            null
        }
    }

}
