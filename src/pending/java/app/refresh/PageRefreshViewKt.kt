package app.refresh

import android.view.View
import android.view.ViewGroup
import com.drake.brv.PageRefreshLayout

/**
 * 将 View 包装进 PageRefreshLayout。
 *
 * 新建的 PageRefreshLayout 沿用 View 的 id 与布局参数，并占据它在父容器中的位置。
 *
 * @param refreshEnabled 是否启用下拉刷新，默认 true
 * @param stateEnabled 是否启用状态页，默认 true
 * @return 包装后的 PageRefreshLayout
 */
fun View.wrapWithPageRefresh(
    refreshEnabled: Boolean = true,
    stateEnabled: Boolean = true
): PageRefreshLayout {
    val layout = PageRefreshLayout(context)
    // The cast throws if this View has no ViewGroup parent, so call this only after the View is
    // attached.
    val parent = this.parent as ViewGroup
    layout.id = this.id

    // Index and layout params are read before removal, so the new layout takes the same slot and
    // size.
    val index = parent.indexOfChild(this)
    val lp = this.layoutParams
    parent.removeView(this)
    layout.Y(this)
    parent.addView(layout, index, lp)
    layout.p0(refreshEnabled)
    layout.setStateEnabled(stateEnabled)
    layout.j1()
    return layout
}
