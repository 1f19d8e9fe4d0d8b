/*
 * Represents one remotely configured bottom-menu entry and builds the Fragment for its tab. The
 * companion prepares a fetched list: checkConfigLink makes relative links absolute by rewriting
 * each entry's mutable link in place, and filterMenu drops entries that cannot be shown.
 * createFragment chooses a base-class builder by type code. The mall tab gets a cached Flutter
 * fragment tied to the newest stacked activity that implements HostActivityContract.
 */
package com.norvovia.bean

import androidx.fragment.app.Fragment
import app.flutter.bridge.HostActivityContract
import app.liveroom.notify.ActivityStack
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as SPUtils
import app.flutter.FlutterEngineManager
import com.norvovia.flutter.navigation.FlutterFragmentFactory
import com.norvovia.flutter.navigation.FlutterPageSpecFactory

data class RemoteMainBottomMenu(
        val id: String? = "",
        val type: String? = "",
        val title: String? = "",
        var link: String? = "",
        val defaultImg: String? = "",
        val focusImg: String? = "") : MainBottomMenu() {

    companion object {
        const val MENU_TYPE_HOME = "1"
        const val MENU_TYPE_MINE = "2"
        const val MENU_TYPE_SHORT_VIDEO = "37"
        const val MENU_TYPE_MESSAGE = "22"
        // 小商城
        const val MAIN_BOTTOM_MENU_TYPE_MALL = "27"

        fun checkConfigLink(host: String, list: List<RemoteMainBottomMenu>?): List<RemoteMainBottomMenu>? {
            list?.forEach {
                val link = it.link ?: ""
                if (link.isNotEmpty() && !link.startsWith("http")) {
                    it.link = host.removeSuffix("/") + "/" + link.removePrefix("/")
                }
            }
            return list
        }

        /**
         * Keeps entries with any of the five known type codes, or any entry with a non-empty link;
         * e.g. type "99" with a null link is dropped.
         */
        fun filterMenu(list: List<RemoteMainBottomMenu>?): List<RemoteMainBottomMenu>? {
            return list?.filter {
                it.type == MENU_TYPE_HOME ||
                        it.type == MENU_TYPE_MINE ||
                        it.type == MENU_TYPE_SHORT_VIDEO ||
                        it.type == MENU_TYPE_MESSAGE ||
                        it.type == MAIN_BOTTOM_MENU_TYPE_MALL ||
                        !it.link.isNullOrEmpty()
            }
        }
    }

    /**
     * 创建小商城页面
     */
    private fun createFlutterSortListFragment(): Fragment? {
        // Most recently opened activity that can host the Flutter page
        val hostActivity = ActivityStack.getActivityList()
            .asReversed()
            .firstNotNullOfOrNull { it as? HostActivityContract }
            ?: return null
        // A missing zbid or login id becomes an empty string instead of stopping page creation.
        val zbid: String = LiveRoomNotificationUtils.loadFirstZbid() ?: ""
        val userId = SPUtils.getLoginCookie()?.id ?: ""
        val pageSpec = FlutterPageSpecFactory.createPageSpec(zbid, userId, false)
        val engine = FlutterEngineManager.obtainFragmentEngine(pageSpec, hostActivity)
        val flutterFragment = FlutterFragmentFactory.createCached(engine)
        return flutterFragment
    }

    override fun createFragment(): Fragment? {
        return when {
            // A home entry with native home switched off falls through to the else branch and
            // opens its link.
            this.type == MENU_TYPE_HOME && SPUtils.isNativeHome() ->
                createNativeHomeFragment()
            this.type == MENU_TYPE_MINE ->
                createWeFragment()
            this.type == MENU_TYPE_SHORT_VIDEO ->
                createShortVideoFragment()
            this.type == MAIN_BOTTOM_MENU_TYPE_MALL ->
                createFlutterSortListFragment()
            this.type == MENU_TYPE_MESSAGE ->
                createMsgFragment(this.link)
            else ->
                createOpenLinkFragment(this.link)
        }
    }
}
