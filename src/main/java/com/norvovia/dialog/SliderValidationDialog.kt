package com.norvovia.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.SeekBar
import com.norvovia.R

/**
 * The slider check run before a login code is sent to [show]'s phone: dragging the slider to its
 * end passes it, letting go earlier fails it and puts the slider back.
 */
object SliderValidationDialog {

    interface SliderValidationCallback {
        fun onVerified()
        fun onFailed(content: String?)
    }

    fun show(activity: Activity, phone: String, callback: SliderValidationCallback) {
        val slider = SeekBar(activity).apply { max = 100 }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.slider_validation_title)
            .setMessage(activity.getString(R.string.slider_validation_message, phone))
            .setView(slider)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.progress >= seekBar.max) {
                    dialog.dismiss()
                    callback.onVerified()
                } else {
                    seekBar.progress = 0
                    callback.onFailed(activity.getString(R.string.slider_validation_failed))
                }
            }
        })
        dialog.show()
    }
}
