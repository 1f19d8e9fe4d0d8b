package strings

import androidx.annotation.StringRes
import appcontext.AppContextHolder

/**
 * Resolves string resources for code that has no Context of its own, through the application
 * context.
 */
object StringResolver {
    @JvmStatic
    fun resolve(@StringRes id: Int): String = AppContextHolder.getContext().getString(id)
}
