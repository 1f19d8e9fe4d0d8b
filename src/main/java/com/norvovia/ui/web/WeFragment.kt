package com.norvovia.ui.web

/** The "mine" tab as a web page (system WebView), the room's H5 personal centre. */
class WeFragment : TabWebViewFragment() {
    override val pagePath: String = "/live/m/mine/index"

    companion object {
        fun newInstance(): WeFragment = WeFragment()
    }
}
