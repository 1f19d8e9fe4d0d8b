package com.norvovia.components2

import M.M_2
import M.a_2
import android.content.Context
import com.norvovia.bean.SwipeItemBean
import d0.i
import d0.k_2

/** Loads the first item's image and returns its width and height, or null if unavailable. */
class SwipeImageSizeLoader(private val context: Context, private val list: List<SwipeItemBean>) {

    suspend fun load(): Pair<Int, Int>? {
        return try {
            val imageLoader = M_2.a(context)
            // An empty list passes a null url here rather than throwing an index error.
            val req = k_2.g(i.a_2(context).f(list.getOrNull(0)?.imgUrl), true).d()
            val result = imageLoader.b(req)
            val bitmap = (result.image as? a_2)?.b()
            // Only positive sizes are returned, such as Pair(1080, 608); a missing or zero-sized
            // bitmap gives null.
            if (bitmap?.width != null && bitmap?.height != null && bitmap.width > 0 && bitmap.height > 0) {
                Pair(bitmap.width, bitmap.height)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
