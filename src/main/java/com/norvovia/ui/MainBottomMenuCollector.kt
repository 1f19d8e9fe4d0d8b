/*
 * Switches the fragment shown in the activity's container when a menu emission arrives, all inside
 * one fragment transaction. Every menu-tagged fragment is hidden or removed, then the chosen
 * fragment is shown, being added first under the tag from buildMenuTag if the manager does not
 * hold it yet. The bottom bar, root background and status bar get a dark style for the short video
 * fragment, and the regular style is restored when that fragment was the one on screen.
 */
package com.norvovia.ui

import ads.quavomex.QuavomexShortPlay
import androidx.fragment.app.Fragment
import com.vellevik.lib_base.base.StatusBarHelper
import com.norvovia.R
import com.norvovia.bean.MainBottomMenu
import com.norvovia.utils.AppInitUtils
import kotlinx.coroutines.flow.FlowCollector
import viewext.ViewUtils
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

internal class MainBottomMenuCollector(private val helper: HomeBottomMenuHelper) : FlowCollector<MainBottomMenu?> {

    suspend fun onMenuSelected(menu: MainBottomMenu?) {
        // Stops when the activity reference is cleared or the activity is finishing, so no
        // transaction starts on a closing activity.
        val activity = helper.activityRef.get() ?: return
        if (activity.isFinishing) return

        // A null menu, or one without a fragment, changes nothing.
        val fragment: Fragment = menu?.fragment ?: return
        val str = helper.buildMenuTag(menu, fragment)

        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()

        val fragments = fm.fragments
        // A fragment counts as on screen only if it is added, not hidden and visible.
        val activeFragments = fragments.filter { it != null && it.isAdded && !it.isHidden && it.isVisible }
        // Leaving the short video page: restore the regular bar styling
        if (activeFragments.any { it is HomeShortVideoFragment }) {
            ViewUtils.hide(helper.binding.containerBottomLine)
            helper.binding.composeViewMenu.setBackgroundResource(R.drawable.shape_home_bottom_navigation_bar_bg)
            helper.binding.root.setBackgroundResource(R.drawable.shape_home_bg)
            StatusBarHelper.setLightStatusBar(activity, true, true)
        }

        // Other menu fragments are hidden while their view exists, otherwise removed
        for (fragment2 in fragments) {
            if (fragment2 == null) continue
            val tag = fragment2.tag
            // Only fragments whose tag starts with Menu are touched; the chosen fragment may be
            // hidden here too, which the show call below undoes in the same transaction.
            if (tag == null || !tag.startsWith("Menu")) continue
            if (fragment2.isAdded && fragment2.view != null) {
                ft.hide(fragment2)
            } else {
                ft.remove(fragment2)
            }
        }

        if (fragments.contains(fragment)) {
            ft.show(fragment)
        } else {
            ft.add(helper.binding.container.id, fragment, str)
            ft.show(fragment)
        }

        if (fragment is HomeShortVideoFragment) {
            // The SDK init runs when the ready value is false or null.
            if (QuavomexShortPlay.isReady().value != true) {
                AppInitUtils.initShortPlaySDK()
            }
            ViewUtils.show(helper.binding.containerBottomLine)
            helper.binding.composeViewMenu.setBackgroundResource(R.color.black)
            helper.binding.root.setBackgroundResource(R.color.black)
            StatusBarHelper.setLightStatusBar(activity, isLightStatusBar = false, needAdaptTopSafe = false)
        }

        // Allowing state loss keeps the commit from throwing after state is saved, but this change
        // may then be lost on restore.
        ft.commitAllowingStateLoss()
    }

    override suspend fun emit(value: MainBottomMenu?) {
        return onMenuSelected(value)
    }
}
