package com.norvovia.ui.scan

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.melrarix.ToastUtils

/**
 * Scans a QR code and returns its text as the result extra [EXTRA_SCAN_RESULT].
 *
 * The app carries no code decoder, so the scan is done by a scanner app installed on the device
 * through the common "SCAN" intent (its answer comes back as "SCAN_RESULT"). Without such an app
 * the user is told so and the screen closes as cancelled.
 */
class QRCodeScanActivity : AppCompatActivity() {

    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val text = result.data?.getStringExtra(SCANNER_RESULT)
        if (result.resultCode == RESULT_OK && !text.isNullOrEmpty()) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SCAN_RESULT, text))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val scan = Intent(SCANNER_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE")
        try {
            scanLauncher.launch(scan)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showMessageIfNotNull("未找到可用的扫码应用")
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    companion object {
        const val EXTRA_SCAN_RESULT = "scan_result"
        private const val SCANNER_ACTION = "com.google.zxing.client.android.SCAN"
        private const val SCANNER_RESULT = "SCAN_RESULT"
    }
}
