/*
 * Builds the short-video tab's page in code, with no layout file: a black frame that fills its
 * container, with the tab's title in white 18sp text centred in it.
 */
package vzan.live.chuan_shan_jia.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvovia.R

/**
 * The short-video tab's page. The home screen turns its bars black while it shows; the page shows
 * the tab's title on black.
 */
class HomeShortVideoFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments and the fragment has no fields, so every instance shows the same
         * page.
         */
        fun newInstance(): HomeShortVideoFragment = HomeShortVideoFragment()
    }

    /**
     * Makes a new view tree on each call, so a view recreated after the fragment returns from the
     * back stack looks the same.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(
                TextView(context).apply {
                    // The fragment's getString needs an attached context; this holds here because
                    // onCreateView only runs while the fragment is attached, which requireContext
                    // above also needs.
                    text = getString(R.string.home_tab_short_video)
                    textSize = 18f
                    setTextColor(Color.WHITE)
                },
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                ),
            )
        }
    }
}
