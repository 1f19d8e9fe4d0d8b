package com.norvovia.components2

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import M.M_2
import M.a_2
import d0.i
import d0.k_2
import d0.p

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
            val result = M_2.a(context)
                .b(
                    k_2
                        .g(i.a_2(context).f(url), true)
                        .d()
                )
            
            // A result that is not a p throws here. The catch below turns that, like any other
            // load failure, into null.
            val drawable = (result as p).image
            // 只有位图类型的图片才能转换为 ImageBitmap
            val bitmap = when (drawable) {
                is a_2 -> drawable.b()
                else -> null
            }
            // Null when the drawable is not an a_2.
            bitmap?.asImageBitmap()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
