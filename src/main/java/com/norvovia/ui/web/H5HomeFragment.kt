package com.norvovia.ui.web

/** The home tab as a web page (system WebView), the room's H5 home page. */
class H5HomeFragment : TabWebViewFragment() {
    override val pagePath: String = "/live/m/index"

    companion object {
        fun newInstance(): H5HomeFragment = H5HomeFragment()
    }
}
