package com.norvovia.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.melrarix.ToastUtils
import com.norvovia.R
import com.norvovia.utils.TeenModeManager

/**
 * Teen-mode password: while teen mode is off, the entered 4-digit password is saved and teen mode
 * is turned on; while it is on, teen mode is turned off only when the saved password is entered.
 * A wrong or short password keeps the dialog open.
 */
class TeenagerPasswordInputDialog : DialogFragment() {

    private companion object {
        const val PASSWORD_LENGTH = 4
    }

    private lateinit var passwordInput: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = (20 * resources.displayMetrics.density).toInt()
        passwordInput = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(PASSWORD_LENGTH))
            setHint(R.string.teen_mode_password_hint)
        }
        val container = FrameLayout(context).apply {
            setPadding(padding, padding / 2, padding, 0)
            addView(passwordInput)
        }
        val title = if (TeenModeManager.isTeenModeEnabled()) {
            R.string.teen_mode_close_title
        } else {
            R.string.teen_mode_set_password_title
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            // Replaced in onStart so that a wrong password does not close the dialog.
            .setPositiveButton(R.string.teen_mode_confirm, null)
            .setNegativeButton(R.string.teen_mode_cancel, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            onConfirm(passwordInput.text?.toString().orEmpty())
        }
    }

    private fun onConfirm(password: String) {
        if (password.length != PASSWORD_LENGTH) {
            ToastUtils.showMessageRes(R.string.teen_mode_password_length)
            return
        }
        if (TeenModeManager.isTeenModeEnabled()) {
            if (!TeenModeManager.verifyPassword(password)) {
                ToastUtils.showMessageRes(R.string.teen_mode_password_wrong)
                return
            }
            TeenModeManager.setTeenModeEnabled(false)
            ToastUtils.showMessageRes(R.string.teen_mode_closed)
        } else {
            TeenModeManager.setPassword(password)
            TeenModeManager.setTeenModeEnabled(true)
            ToastUtils.showMessageRes(R.string.teen_mode_opened)
        }
        dismiss()
    }
}
