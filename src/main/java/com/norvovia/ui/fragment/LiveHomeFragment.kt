package com.norvovia.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.norvovia.R

/**
 * The live tab's page. It shows the tab's title.
 */
class LiveHomeFragment : Fragment() {

    companion object {
        fun newInstance(): LiveHomeFragment = LiveHomeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TitlePage.create(requireContext(), getString(R.string.home_tab_live))
}
