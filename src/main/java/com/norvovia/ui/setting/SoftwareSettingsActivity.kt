/*
 * Shows the software settings screen by placing a SoftwareSettingsFragment into the activity's
 * content view when the activity is first created.
 */
package com.norvovia.ui.setting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvovia.ui.fragment.SoftwareSettingsFragment

/**
 * The software settings screen: hosts the settings fragment.
 */
class SoftwareSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null state means a fresh start; after recreation the restored fragment is already
        // there, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SoftwareSettingsFragment())
                .commit()
        }
    }
}
