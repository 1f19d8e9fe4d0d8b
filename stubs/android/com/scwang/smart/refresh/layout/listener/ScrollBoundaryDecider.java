package com.scwang.smart.refresh.layout.listener;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout's ScrollBoundaryDecider (io.github.scwang90:refresh-layout-kernel,
 * not served here): tells the refresh layout whether its content is at the boundary where a pull
 * may start a refresh or a load-more.
 */
public interface ScrollBoundaryDecider {
    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
