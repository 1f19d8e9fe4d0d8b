package rationale

import android.app.Activity
import android.app.AlertDialog
import androidx.annotation.StringRes

/**
 * Tells the user why permissions are asked for. [PermissionBuilder][permission.PermissionBuilder]
 * shows it before the system request, with [messageRes] as the text.
 */
class PermissionRationale(@StringRes private val messageRes: Int) {

    /**
     * Shows the explanation over [activity]. Agreeing runs [onAgree]; refusing, or closing the
     * dialog by back, runs [onRefuse].
     */
    fun show(activity: Activity, onAgree: () -> Unit, onRefuse: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(messageRes)
            .setPositiveButton("确定") { _, _ -> onAgree() }
            .setNegativeButton("取消") { _, _ -> onRefuse() }
            .setOnCancelListener { onRefuse() }
            .show()
    }
}
