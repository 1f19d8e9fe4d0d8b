package com.norvovia.ui.web.tbs

/** The "mine" tab as a web page on the X5 WebView, the room's H5 personal centre. */
class TbsWeFragment : TabTbsWebViewFragment() {
    override val pagePath: String = "/live/m/mine/index"

    companion object {
        fun newInstance(): TbsWeFragment = TbsWeFragment()
    }
}
