/*
 * Shows a filing-number banner over the main activity and, on Android 15 and later, sets that
 * activity's system bar colours and bottom padding. onActivityCreated is the entry point. It
 * matches the activity by class simple name, inflates the banner into the window's decor view
 * using text from the shared LiveData holder, and schedules the banner to hide after ten seconds.
 * The holder must be filled through getFilingInfo before the activity is created, or the banner
 * keeps its layout's default text.
 */
package app.melrarix

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import com.vellevik.lib_base.databinding.ViewFilingNumberInfoBinding
import androidx.lifecycle.MutableLiveData as MutableLiveState
import viewext.ViewUtils

object FilingInfoOverlay {
    /**
     * Lazy, so the LiveData is created on first access and starts holding an empty string.
     */
    private val filingInfo = lazy { MutableLiveState("") }

    fun getFilingInfo(): MutableLiveState<String> = filingInfo.value

    private fun Activity.showFilingInfo() {
        val decorView = window.decorView as ViewGroup
        val binding = ViewFilingNumberInfoBinding.inflate(LayoutInflater.from(this)).apply {
            // A null or empty value skips the assignment entirely, leaving whatever text the
            // inflated layout already has.
            getFilingInfo().value
                .takeIf { !it.isNullOrEmpty() }
                ?.let { tvFilingNumber.text = String.format("备案号:$it") }
        }
        val root = binding.root
        // 10_000 ms is 10 seconds, counted from when this call posts the hide.
        root.postDelayed({ root.dismissLayout() }, 10_000)
        // Adding to the decor view rather than the content view places the banner over the whole
        // window.
        decorView.addView(root)
    }

    private fun FrameLayout.dismissLayout() = ViewUtils.hide(this)

    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val activityName = activity.javaClass.simpleName
        // This is a substring match, so any activity class whose simple name contains this text
        // also gets the banner.
        if (activityName.contains("Activity_main_standard")) {
            activity.showFilingInfo()
            // The SDK check is required because setEdgeToEdge is annotated RequiresApi for this
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                setEdgeToEdge(activity)
            }
        }
    }

    fun checkMainActivity(activity: Activity) {
        val activityName = activity.javaClass.simpleName
        if (!activityName.contains("Activity_main_standard")) return
    }

    @RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    private fun setEdgeToEdge(activity: Activity) {
        val window: Window = activity.window
        window.navigationBarColor = Color.BLACK
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Clearing the light-navigation-bar flag keeps the navigation icons light, so they show
        // against the black bar set above.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        // Only bottom padding is replaced, with the navigation bar inset height, for example 48
        // px. The other sides keep their padding, and the insets are returned unconsumed.
        activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            val navigationBarInsets =
                insets.getInsets(WindowInsets.Type.navigationBars()).let { it.bottom }
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, navigationBarInsets)
            insets
        }
    }

}
