package com.norvovia.ui.web.tbs

/** The home tab as a web page on the X5 WebView, the room's H5 home page. */
class TbsH5HomeFragment : TabTbsWebViewFragment() {
    override val pagePath: String = "/live/m/index"

    companion object {
        fun newInstance(): TbsH5HomeFragment = TbsH5HomeFragment()
    }
}
