package com.norvovia.videoCache.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norvovia.videoCache.ui.DownloadedFragment
import com.norvovia.videoCache.ui.DownloadingFragment

/**
 * 下载管理页的两页：0 = 已下载，1 = 下载中。
 */
class DownloadPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Whether the screen is in manage (edit) mode. The pages follow the mode through the shared
     * DownloadViewModel; the flag is kept here for code that asks the adapter.
     */
    private var editMode = false

    fun setEditMode(editing: Boolean) {
        editMode = editing
    }

    fun isEditMode(): Boolean = editMode

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> DownloadedFragment()
        else -> DownloadingFragment()
    }
}
