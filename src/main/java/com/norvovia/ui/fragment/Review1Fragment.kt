package com.norvovia.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.norvovia.R

/**
 * The first review tab's page (shown in the audit version only). It shows the tab's title.
 */
class Review1Fragment : Fragment() {

    companion object {
        fun newInstance(): Review1Fragment = Review1Fragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TitlePage.create(requireContext(), getString(R.string.home_tab_review1))
}
