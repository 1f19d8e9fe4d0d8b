package com.scwang.smart.refresh.layout.listener

import com.scwang.smart.refresh.layout.api.RefreshLayout

/** Stand-in for SmartRefreshLayout's OnRefreshListener: called when a pull starts a refresh. */
fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
