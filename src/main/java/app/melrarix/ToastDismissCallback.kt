package app.melrarix

import android.widget.Toast
import app.liveroom.notify.Logger2

/**
 * Toast callback (API 30+) that logs when a system toast is dismissed.
 */
class ToastDismissCallback : Toast.Callback() {

    override fun onToastHidden() {
        Logger2.log(TAG, "onToastHidden")
    }

    private companion object {
        const val TAG = "Toast==>"
    }
}
