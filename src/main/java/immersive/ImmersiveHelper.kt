package immersive

import android.view.View
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Immersive top bar of a full-screen web page: while the page is resumed, the status bar shows
 * dark icons over the page's light top bar ([topBar]); a long press on the top bar calls
 * [onFinish], the page's way out of the current shop.
 */
class ImmersiveHelper(
    private val fragment: Fragment,
    private val rootView: View,
    private val topBar: View,
    private val onFinish: () -> Unit,
) {

    /** Call from the fragment's view setup; follows the view's lifecycle from then on. */
    fun setup() {
        topBar.setOnLongClickListener {
            if (!fragment.isAdded) return@setOnLongClickListener false
            onFinish()
            true
        }
        fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                if (!fragment.isHidden) setLightStatusBar(true)
            }

            override fun onPause(owner: LifecycleOwner) {
                setLightStatusBar(false)
            }
        })
    }

    private fun setLightStatusBar(light: Boolean) {
        val window = fragment.activity?.window ?: return
        WindowCompat.getInsetsController(window, rootView).isAppearanceLightStatusBars = light
    }
}
