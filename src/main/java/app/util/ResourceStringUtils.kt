package app.util

import androidx.annotation.StringRes
import appcontext.AppContextHolder

/**
 * Reads string resources through the application context, for code that has no Context of its own.
 */
object ResourceStringUtils {

    /** The string of [resId]. */
    @JvmStatic
    fun getString(@StringRes resId: Int): String = AppContextHolder.getContext().getString(resId)

    /** The string of [resId] with its placeholders filled from [args], as [String.format] does. */
    @JvmStatic
    fun formatString(@StringRes resId: Int, vararg args: Any?): String =
        AppContextHolder.getContext().getString(resId, *args)
}
