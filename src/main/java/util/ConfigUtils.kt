package util

import android.content.res.Configuration

/** Parts of a configuration that cache keys carry. */
object ConfigUtils {
    /** The night-mode bits of the UI mode, so light and dark resources get different keys. */
    fun uiModeKey(configuration: Configuration): Int = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
}
