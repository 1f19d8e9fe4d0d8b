package com.scwang.smart.refresh.layout.api

import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (its served builds need the old
 * support library): the members the app calls on a pull-to-refresh container.
 */
interface RefreshLayout {
    fun setEnableRefresh(enabled: Boolean): RefreshLayout

    fun setEnableLoadMore(enabled: Boolean): RefreshLayout

    fun setScrollBoundaryDecider(decider: ScrollBoundaryDecider?): RefreshLayout

    fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout

    fun finishRefresh(): RefreshLayout
}
