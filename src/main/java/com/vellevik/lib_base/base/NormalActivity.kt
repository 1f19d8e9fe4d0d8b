/*
 * Hosts a single fragment picked at run time. start puts the fragment's class name and an optional
 * arguments bundle into an intent. onCreate reads them back, builds the class through the fragment
 * manager's factory and places it in a FrameLayout that fills the screen.
 */
package com.vellevik.lib_base.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.vellevik.lib_base.R

/**
 * A plain activity that shows one fragment, named by class, full screen. Screens that are only a
 * fragment open through [start].
 */
class NormalActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_FRAGMENT = "normal_activity_fragment"
        private const val EXTRA_ARGUMENTS = "normal_activity_arguments"
        private const val FRAGMENT_TAG = "NormalActivityFragment"

        /** Opens [fragmentClass] in a new NormalActivity, handing it [arguments]. */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, fragmentClass: Class<out Fragment>, arguments: Bundle? = null) {
            val intent = Intent(context, NormalActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragmentClass.name)
            if (arguments != null) intent.putExtra(EXTRA_ARGUMENTS, arguments)
            // A context that is not an activity, such as the application, needs a new task to
            // start an activity.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.normal_activity_container }
        setContentView(container)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState != null) return
        val className = intent.getStringExtra(EXTRA_FRAGMENT)
        // With no class name there is nothing to show, so the activity closes at once.
        if (className.isNullOrEmpty()) {
            finish()
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, className)
        fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
        supportFragmentManager.beginTransaction()
            .replace(container.id, fragment, FRAGMENT_TAG)
            .commit()
    }
}
