/*
 * Models bottom-navigation tabs as a sealed hierarchy in which each entry builds its own fragment
 * and keeps one instance cached in mFragment. Subclasses supply createFragment, usually by calling
 * a companion factory. Callers read fragment, which reuses the cached instance while it still has
 * a view and rebuilds it otherwise. The factories choose between Tbs web fragments and plain ones
 * by UserSession.isWebTbs(), so that setting must be in place before the first fragment is built.
 */
package com.norvovia.bean

import androidx.fragment.app.Fragment
import app.liveroom.notify.VzanSPUtils as UserSession
import com.norvovia.ui.fragment.LiveHomeFragment
import com.norvovia.ui.fragment.MallMainFragment
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.ui.fragment.Review1Fragment
import com.norvovia.ui.fragment.Review2Fragment
import com.norvovia.ui.web.H5HomeFragment
import com.norvovia.ui.web.MessageFragment
import com.norvovia.ui.web.OpenLinkFragment
import com.norvovia.ui.web.ShopMainFragment
import com.norvovia.ui.web.WeFragment
import com.norvovia.ui.web.tbs.TbsH5HomeFragment
import com.norvovia.ui.web.tbs.TbsMallMainFragment
import com.norvovia.ui.web.tbs.TbsMessageFragment
import com.norvovia.ui.web.tbs.TbsOpenLinkFragment
import com.norvovia.ui.web.tbs.TbsShopMainFragment
import com.norvovia.ui.web.tbs.TbsWeFragment
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

sealed class MainBottomMenu(
    @Transient var mFragment: Fragment? = null,
) {

    /**
     * Returns the cached fragment as is, without the checks or rebuild that fragment performs, so
     * the result can be null or detached.
     */
    fun currentFragment(): Fragment? = mFragment

    abstract fun createFragment(): Fragment?

    // Recreates the fragment when it is missing, detached or has no view yet.
    val fragment: Fragment?
        get() {
            // The !! calls rely on || short-circuiting after the null test. A null result from
            // createFragment is stored and returned, so the next read tries to build the fragment
            // again.
            if (mFragment == null || mFragment!!.isDetached || mFragment!!.view == null) {
                mFragment = createFragment()
            }
            return mFragment
        }

    companion object {

        internal fun createH5HomeFragment(): Fragment {
            // The same isWebTbs switch picks Tbs or plain variants in most factories here; the
            // flag is read on every call, not cached.
            return if (UserSession.isWebTbs()) {
                TbsH5HomeFragment.newInstance()
            } else {
                H5HomeFragment.newInstance()
            }
        }

        internal fun createHomeFragment(): Fragment {
            return if (UserSession.isWebTbs()) {
                TbsShopMainFragment.newInstance()
            } else {
                ShopMainFragment.newInstance()
            }
        }

        internal fun createLiveFragment(): LiveHomeFragment {
            return LiveHomeFragment.newInstance()
        }

        internal fun createMallFragment(): Fragment {
            return if (UserSession.isWebTbs()) {
                TbsMallMainFragment.newInstance()
            } else {
                MallMainFragment.newInstance()
            }
        }

        internal fun createMsgFragment(tabIconUrl: String?): Fragment {
            return if (UserSession.isWebTbs()) {
                TbsMessageFragment.newInstance(tabIconUrl)
            } else {
                MessageFragment.newInstance(tabIconUrl)
            }
        }

        internal fun createNativeHomeFragment(): NativeHomeFragment {
            return NativeHomeFragment.create2()
        }

        internal fun createOpenLinkFragment(openLinkUrl: String?): Fragment {
            return if (UserSession.isWebTbs()) {
                // A null URL becomes an empty string before it reaches either fragment.
                TbsOpenLinkFragment.newInstance(openLinkUrl ?: "")
            } else {
                OpenLinkFragment.newInstance(openLinkUrl ?: "")
            }
        }

        internal fun createReview1Fragment(): Review1Fragment {
            return Review1Fragment.newInstance()
        }

        internal fun createReview2Fragment(): Review2Fragment {
            return Review2Fragment.newInstance()
        }

        internal fun createShortVideoFragment(): HomeShortVideoFragment {
            return HomeShortVideoFragment.newInstance()
        }

        internal fun createWeFragment(): Fragment {
            return when {
                // isNativeMine is checked first, so the native mine page is used even when
                // isWebTbs is true.
                UserSession.isNativeMine() -> {
                    NativeMineFragment.newInstance()
                }
                UserSession.isWebTbs() -> {
                    TbsWeFragment.newInstance()
                }
                else -> {
                    WeFragment.newInstance()
                }
            }
        }

    }
}
