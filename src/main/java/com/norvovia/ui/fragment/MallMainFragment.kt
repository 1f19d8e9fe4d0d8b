package com.norvovia.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import com.norvovia.R
import com.norvovia.ui.web.OpenLinkFragment

/**
 * The mall tab's page: the selected live room's mall, its mallUrl shown in the web page of
 * [OpenLinkFragment]; the tab's title when the room has no mall link.
 */
class MallMainFragment : Fragment() {

    companion object {
        private const val WEB_TAG = "MallMainWeb"

        fun newInstance(): MallMainFragment = MallMainFragment()

        /**
         * The mall gets a tab of its own when the room's mall is open with a link and the home
         * tab is the native home page (otherwise the home tab already shows the mall).
         */
        fun shouldDisplay(): Boolean {
            val switch = LiveRoomNotificationUtils.shopSwitchState.value ?: return false
            return switch.mallOpen == true && !switch.mallUrl.isNullOrEmpty() && UserSession.isNativeHome()
        }
    }

    /** The mall link this page was built for. */
    private var mallUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mallUrl = LiveRoomNotificationUtils.shopSwitchState.value?.mallUrl
        this.mallUrl = mallUrl
        if (mallUrl.isNullOrEmpty()) {
            return TitlePage.create(requireContext(), getString(R.string.home_tab_mall))
        }
        return FrameLayout(requireContext()).apply { id = R.id.mall_main_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mallUrl = mallUrl
        if (mallUrl.isNullOrEmpty() || childFragmentManager.findFragmentByTag(WEB_TAG) != null) return
        childFragmentManager.beginTransaction()
            .replace(R.id.mall_main_container, OpenLinkFragment.newInstance(mallUrl), WEB_TAG)
            .commit()
    }
}
