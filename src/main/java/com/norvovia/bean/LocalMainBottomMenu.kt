/*
 * Builds the list of bottom navigation tabs for the main screen and turns each tab into the
 * fragment it shows. createMenuList is the public entry: it either returns a fixed five-tab set or
 * calls createMenus, where each create*Menu helper returns null to hide its tab, based on the
 * audit flag in SPUtils, the channel name, the shop switch state or the fragment's own
 * shouldDisplay check. createFragment is then called on each resulting entry and chooses the
 * fragment by menuType. Labels come from getString, so the context in AppContextHolder must be set
 * before any menu list is built.
 */
package com.norvovia.bean

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import appcontext.AppContextHolder
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.norvovia.R
import com.norvovia.ui.fragment.MallMainFragment
import com.norvovia.ui.fragment.manage.ManageBusinessFragment
import com.norvovia.ui.fragment.manage.ManageHomeFragment
import com.norvovia.ui.fragment.manage.ManageIntroductionFragment
import com.norvovia.ui.fragment.manage.ManageMeFragment
import com.norvovia.ui.fragment.manage.ManageWorkbenchFragment
import com.norvovia.ui.web.MessageFragment
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.ClusterType
import com.norvovia.utils.HomeStyle
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as SPUtils

/**
 * One bottom tab: its type decides the fragment, and the name, icon and color resource ids decide
 * how it is drawn in normal and selected states; as a data class, two entries are equal when all
 * six fields match.
 */
data class LocalMainBottomMenu(
    val menuType: LocalMenuType,
    val name: String? = null,
    @DrawableRes val iconNormal: Int,
    @DrawableRes val iconSelected: Int,
    @param:ColorRes val nameColorNormal: Int = R.color.tab_text_color,
    @param:ColorRes val nameColorSelected: Int = R.color.tab_select_text_color,
) : MainBottomMenu() {

    /**
     * Sealed set of tab kinds, so the when in createFragment is exhaustive with no else branch;
     * adding a new object makes that when fail to compile until it gets a branch.
     */
    sealed interface LocalMenuType {
        object NativeHome : LocalMenuType
        object Home : LocalMenuType
        object Review1 : LocalMenuType
        object ShortPlay : LocalMenuType
        object Review2 : LocalMenuType
        object Live : LocalMenuType
        object Mall : LocalMenuType
        object Message : LocalMenuType
        object Mine : LocalMenuType

        object JuDianTongHome : LocalMenuType
        object JuDianTongProjectLibrary : LocalMenuType
        object JuDianTongWorkbench : LocalMenuType
        object JuDianTongBusinessSchool : LocalMenuType
        object JuDianTongMine : LocalMenuType

    }

    /**
     * Maps the tab type to a new fragment; the JuDianTong types go straight to the manage
     * fragments' factory methods, while the others go through the helpers that this class gets
     * from MainBottomMenu.
     */
    override fun createFragment(): Fragment? {
        return when (menuType) {
            LocalMenuType.NativeHome -> createNativeHomeFragment()
            LocalMenuType.Home -> {
                // The flag is read when the fragment is created, not when the menu was built, so
                // the Home tab can show either fragment depending on the stored value at that
                // moment.
                if (SPUtils.isNativeHome()) {
                    createNativeHomeFragment()
                } else {
                    createHomeFragment()
                }
            }

            LocalMenuType.ShortPlay -> createShortVideoFragment()
            LocalMenuType.Review1 -> createReview1Fragment()
            LocalMenuType.Review2 -> createReview2Fragment()
            LocalMenuType.Live -> createLiveFragment()
            LocalMenuType.Mall -> createMallFragment()
            LocalMenuType.Message -> createMsgFragment(null)
            LocalMenuType.Mine -> createWeFragment()

            LocalMenuType.JuDianTongHome -> ManageIntroductionFragment.newInstance()
            LocalMenuType.JuDianTongProjectLibrary -> ManageHomeFragment.newInstance()
            LocalMenuType.JuDianTongWorkbench -> ManageWorkbenchFragment.newInstance()
            LocalMenuType.JuDianTongBusinessSchool -> ManageBusinessFragment.createInstance()
            LocalMenuType.JuDianTongMine -> ManageMeFragment.createInstance()
        }
    }

    companion object {
        /**
         * Resolves labels through the global application context held by AppContextHolder, so menu
         * building cannot run before that holder is set.
         */
        fun getString(@StringRes id: Int): String {
            return AppContextHolder.getContext().getString(id)
        }

        /**
         * The call order here is the left-to-right tab order; helpers that return null are
         * skipped, so the list shrinks. createWeMenu never returns null, so the list always holds
         * at least the Mine tab.
         */
        private fun createMenus(): List<LocalMainBottomMenu> {
            val list = ArrayList<LocalMainBottomMenu>()
            createHomeMenu()?.let { list.add(it) }
            createReview1Menu()?.let { list.add(it) }
            createLiveMenu()?.let { list.add(it) }
            createMallMenu()?.let { list.add(it) }
            createMsgMenu()?.let { list.add(it) }
            createReview2Menu()?.let { list.add(it) }
            createShortPlay()?.let { list.add(it) }
            createWeMenu()?.let { list.add(it) }
            return list
        }

        private fun createHomeMenu(): LocalMainBottomMenu? {
            if (SPUtils.isAuditVersion() && "".contains(AppInitUtils.UMChannelName)) return null
            if (SPUtils.isAuditVersion() && "".contains(AppInitUtils.UMChannelName)) return null
            // If the shop switch state has not been loaded yet, value is null and the Home tab is
            // left out of this build of the list.
            val switch: ShopSwitchBean =
                LiveRoomNotificationUtils.shopSwitchState.value ?: return null
            // Only an explicit true keeps the tab; both false and null hide it.
            if (switch.mallOpen != true) return null
            return createMenu(
                LocalMenuType.Home,
                getString(R.string.home_tab_shop),
                R.mipmap.icon_main_shop_normal,
                R.mipmap.icon_main_shop_highlight,
            )
        }

        private fun createLiveMenu(): LocalMainBottomMenu? {
            val homeStyle = HomeStyle.fromValue("0")
            // The Live tab is added only when the resolved home style is something other than
            // STYLE_0.
            if (homeStyle == HomeStyle.STYLE_0) return null
            return createMenu(
                LocalMenuType.Live,
                getString(R.string.home_tab_live),
                R.mipmap.icon_tab_live_normal,
                R.mipmap.icon_tab_live
            )
        }

        private fun createMallMenu(): LocalMainBottomMenu? {
            // Whether the Mall tab is shown is left entirely to MallMainFragment.
            if (!MallMainFragment.shouldDisplay()) return null
            return createMenu(
                LocalMenuType.Mall,
                getString(R.string.home_tab_mall),
                R.drawable.ic_tab_mall_normal,
                R.drawable.ic_tab_mall_selected
            )
        }

        private fun createMsgMenu(): LocalMainBottomMenu? {
            // Whether the Message tab is shown is left entirely to MessageFragment.
            if (!MessageFragment.shouldDisplay()) return null
            return createMenu(
                LocalMenuType.Message,
                getString(R.string.home_tab_message),
                R.drawable.ic_tab_message_normal,
                R.drawable.ic_tab_message_selected
            )
        }

        private fun createReview1Menu(): LocalMainBottomMenu? {
            // This tab exists only in audit builds; in normal builds it returns null at once.
            if (!SPUtils.isAuditVersion()) return null
            // String.contains does a substring test, so the tab is created when the channel name
            // appears anywhere inside this list text, not only when it equals one whole entry.
            if ("vivo、oppo、xiaomi、yingyongbao、huawei、honor、vzan".contains(AppInitUtils.UMChannelName)) {
                return createMenu(
                    LocalMenuType.Review1,
                    getString(R.string.home_tab_review1),
                    R.drawable.ic_tab_points_normal,
                    R.drawable.ic_tab_points_selected
                )
            }
            return null
        }

        private fun createReview2Menu(): LocalMainBottomMenu? {
            // Like Review1, this tab is possible only in audit builds, and it also needs the
            // channel check below to pass.
            if (!SPUtils.isAuditVersion()) return null
            if (!"".contains(AppInitUtils.UMChannelName)) return null
            return createMenu(
                LocalMenuType.Review2,
                getString(R.string.home_tab_review2),
                R.drawable.ic_tab_signin_normal,
                R.drawable.ic_tab_signin_selected
            )
        }

        private fun createShortPlay(): LocalMainBottomMenu? {
            if (SPUtils.isAuditVersion()) return null
            return null
        }


        /**
         * Unconditional, so Mine is the last tab of every list that createMenus returns.
         */
        private fun createWeMenu(): LocalMainBottomMenu? {
            return createMenu(
                LocalMenuType.Mine,
                getString(R.string.home_tab_mine),
                R.mipmap.icon_tab_mine_normal,
                R.mipmap.icon_tab_mine
            )
        }

        /**
         * Thin wrapper around the constructor. No caller passes the color arguments, so every tab
         * uses the default text colors.
         */
        private fun createMenu(
            type: LocalMenuType,
            name: String?,
            @DrawableRes iconNormal: Int,
            @DrawableRes iconSelected: Int,
            @ColorRes nameColorNormal: Int = R.color.tab_text_color,
            @ColorRes nameColorSelected: Int = R.color.tab_select_text_color,
        ): LocalMainBottomMenu {
            return LocalMainBottomMenu(
                type,
                name,
                iconNormal,
                iconSelected,
                nameColorNormal,
                nameColorSelected
            )
        }

        /**
         * Public entry point. When the cluster type resolved here equals STYLE_3, the fixed
         * JuDianTong set is used; any other value falls back to the conditional list.
         */
        fun createMenuList(): List<LocalMainBottomMenu> {
            val clusterType = ClusterType.fromValue("2")
            if (clusterType == ClusterType.STYLE_3) {
                return createJuDianTongMenus()
            }
            return createMenus()
        }

        /**
         * Always returns exactly five tabs in this order, with no visibility checks. Each type
         * maps to a manage fragment in createFragment.
         */
        private fun createJuDianTongMenus(): List<LocalMainBottomMenu> {
            return listOf(
                createMenu(
                    LocalMenuType.JuDianTongHome,
                    getString(R.string.home_tab_mg_home),
                    R.mipmap.icon_tab_mg_home_normal,
                    R.mipmap.icon_tab_mg_home
                ),
                createMenu(
                    LocalMenuType.JuDianTongProjectLibrary,
                    getString(R.string.home_tab_mg_project),
                    R.mipmap.icon_tab_mg_intro_normal,
                    R.mipmap.icon_tab_mg_intro
                ),
                createMenu(
                    LocalMenuType.JuDianTongWorkbench,
                    getString(R.string.home_tab_mg_work),
                    R.mipmap.icon_tab_mg_work_normal,
                    R.mipmap.icon_tab_mg_work
                ),

                createMenu(
                    LocalMenuType.JuDianTongBusinessSchool,
                    getString(R.string.home_tab_mg_business),
                    R.mipmap.icon_tab_mg_business_normal,
                    R.mipmap.icon_tab_mg_business
                ),
                createMenu(
                    LocalMenuType.JuDianTongMine,
                    getString(R.string.home_tab_mg_me),
                    R.mipmap.icon_tab_mg_me_normal,
                    R.mipmap.icon_tab_mg_me
                ),
            )
        }
    }
}
