package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.norvovia.R

/**
 * Common dialogs shown over an activity.
 */
object DialogUtils {

    /**
     * Shows a confirm dialog with [title], [message] and two buttons. The confirm button runs
     * [onConfirm] and the cancel button runs [onCancel]; either one closes the dialog first.
     * [confirmColorRes] and [cancelColorRes] are the buttons' background colors; 0 keeps the
     * layout's own colors. Closing the dialog by back runs neither callback.
     */
    @JvmStatic
    fun showConfirmDialog(
        activity: Activity,
        title: String,
        message: String,
        confirmText: String,
        cancelText: String,
        @ColorRes confirmColorRes: Int = 0,
        @ColorRes cancelColorRes: Int = 0,
        onConfirm: () -> Unit = {},
        onCancel: () -> Unit = {},
    ) {
        // Inflated against a throwaway parent so the layout's own width is kept.
        val content = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_utils_confirm, FrameLayout(activity), false)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(content, content.layoutParams)
        // The layout draws its own rounded background.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        ViewCompat.requireViewById<TextView>(content, R.id.dialog_utils_title).text = title
        ViewCompat.requireViewById<TextView>(content, R.id.dialog_utils_message).text = message
        val confirmButton = ViewCompat.requireViewById<TextView>(content, R.id.dialog_utils_confirm)
        val cancelButton = ViewCompat.requireViewById<TextView>(content, R.id.dialog_utils_cancel)
        confirmButton.text = confirmText
        cancelButton.text = cancelText
        if (confirmColorRes != 0) {
            confirmButton.setBackgroundColor(ContextCompat.getColor(activity, confirmColorRes))
        }
        if (cancelColorRes != 0) {
            cancelButton.setBackgroundColor(ContextCompat.getColor(activity, cancelColorRes))
        }
        confirmButton.setOnClickListener { _: View ->
            dialog.dismiss()
            onConfirm()
        }
        cancelButton.setOnClickListener { _: View ->
            dialog.dismiss()
            onCancel()
        }
        dialog.show()
    }
}
