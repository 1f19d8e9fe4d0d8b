package quickswitch

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Quick live-room switching from a page's top bar: once [start]ed, a long press on [content]
 * calls [onLiveClick] (which opens the room switch screen) while the controller is enabled.
 * Pages disable it while their top bar is hidden. [rootView] gives the press its haptic feedback.
 */
class QuickSwitchController(
    private val fragment: Fragment,
    private val rootView: View,
    private val content: View,
    private val onLiveClick: () -> Unit,
) {

    private var enabled = true

    /** Starts listening for the long press on the top bar. */
    fun start() {
        content.setOnLongClickListener {
            if (!enabled || !fragment.isAdded) return@setOnLongClickListener false
            rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            onLiveClick()
            true
        }
    }

    /** Turns quick switching on or off; a long press while off does nothing. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        content.isLongClickable = enabled
    }
}
