/*
 * Puts LoginFragment straight into the window's content view, with no layout of its own.
 */
package com.norvovia.ui.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvovia.ui.fragment.LoginFragment

/**
 * The login screen: hosts the login fragment.
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, LoginFragment())
                .commit()
        }
    }
}
