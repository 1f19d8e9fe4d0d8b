package com.scwang.smart.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

/**
 * Stand-in for SmartRefreshLayout, the pull-to-refresh container of the app's layouts (its served
 * builds need the old support library). Pulling the content down from its top further than 64dp
 * shows a spinner and calls the refresh listener; finishRefresh() hides the spinner. Load-more is
 * not offered.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private val spinner = ProgressBar(context).apply { visibility = GONE }
    private val threshold = 64 * resources.displayMetrics.density
    private var listener: OnRefreshListener? = null
    private var decider: ScrollBoundaryDecider? = null
    private var refreshEnabled = true
    private var downY = 0f
    private var pulling = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
    }

    override fun setEnableRefresh(enabled: Boolean): RefreshLayout = apply { refreshEnabled = enabled }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout = this

    override fun setScrollBoundaryDecider(decider: ScrollBoundaryDecider?): RefreshLayout = apply { this.decider = decider }

    override fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout = apply { this.listener = listener }

    override fun finishRefresh(): RefreshLayout = apply { spinner.visibility = GONE }

    // The content may start a refresh only at its top (or where the decider says so)
    private fun canRefresh(): Boolean {
        val content = getChildAt(0)?.takeIf { it !== spinner } ?: return false
        return refreshEnabled && spinner.visibility != VISIBLE &&
            (decider?.canRefresh(content) ?: !content.canScrollVertically(-1))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> if (ev.y - downY > threshold && canRefresh()) {
                spinner.visibility = VISIBLE
                listener?.onRefresh(this)
                pulling = true
                return true
            }
        }
        return false
    }

    // The rest of a pull that started a refresh stays here
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val consumed = pulling
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) pulling = false
        return consumed
    }
}
