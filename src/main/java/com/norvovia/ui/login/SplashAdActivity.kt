package com.norvovia.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The splash ad shown when the app returns from the background.
 *
 * The ad SDK that fills this screen is not part of the build, so there is never an ad to show:
 * the screen closes at once, without a transition, and the user is back where they were.
 */
class SplashAdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SplashAdActivity::class.java)
    }
}
