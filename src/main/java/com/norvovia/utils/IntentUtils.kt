package com.norvovia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Starts the app's screens from anywhere that has a Context.
 */
object IntentUtils {
    /**
     * Shows an agreement page. Until the in-app web page (PrivacyPolicyActivity) is in the build,
     * the page opens in the system browser.
     */
    @JvmStatic
    fun startPrivacyPolicyActivity(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
