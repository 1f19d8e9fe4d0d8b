package com.norvovia.ui.web.tbs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.liveroom.notify.LiveRoomNotificationUtils
import com.norvovia.R
import com.norvovia.ui.fragment.TitlePage

/**
 * The mall tab's page on the X5 WebView, the twin of MallMainFragment: the selected live room's
 * mall, its mallUrl shown in the web page of [TbsOpenLinkFragment]; the tab's title when the room
 * has no mall link.
 */
class TbsMallMainFragment : Fragment() {

    companion object {
        private const val WEB_TAG = "TbsMallMainWeb"

        fun newInstance(): TbsMallMainFragment = TbsMallMainFragment()
    }

    /** The mall link this page was built for. */
    private var mallUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mallUrl = LiveRoomNotificationUtils.shopSwitchState.value?.mallUrl
        this.mallUrl = mallUrl
        if (mallUrl.isNullOrEmpty()) {
            return TitlePage.create(requireContext(), getString(R.string.home_tab_mall))
        }
        return FrameLayout(requireContext()).apply { id = R.id.tbs_mall_main_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mallUrl = mallUrl
        if (mallUrl.isNullOrEmpty() || childFragmentManager.findFragmentByTag(WEB_TAG) != null) return
        childFragmentManager.beginTransaction()
            .replace(R.id.tbs_mall_main_container, TbsOpenLinkFragment.newInstance(mallUrl), WEB_TAG)
            .commit()
    }
}
