package com.norvovia.components2

import M.M_2
import M.a_2
import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.norvovia.bean.ComBgConfigBean
import d0.i
import d0.k_2

/** Loads the background image of [bean] as an [ImageBitmap]; returns null when loading fails. */
class BgConfigImageLoader(private val context: Context, private val bean: ComBgConfigBean?) {

    suspend fun load(): ImageBitmap? {
        return try {
            val imageLoader = M_2.a(context)
            // A null bean throws at the !! here; the catch below turns that, like any load
            // failure, into a null result.
            val request = k_2.g(i.a_2(context).f(bean!!.imageUrl), true).d()
            val result = imageLoader.b(request)
            (result.image as? a_2)?.b()?.asImageBitmap()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
