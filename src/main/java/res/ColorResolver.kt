package res

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import appcontext.AppContextHolder

/**
 * Reads color resources through the application context, for code that has no Context of its own.
 */
object ColorResolver {

    /** The ARGB color of [colorRes]. */
    @JvmStatic
    @ColorInt
    fun getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(AppContextHolder.getContext(), colorRes)
}
