/*
 * Ignores the emitted value and, after an account change, starts the home screen and finishes the
 * fragment's activity. When a HomeActivity is on the activity stack, it first removes the page's
 * stored Authorization entry and afterwards posts an event. Either branch finishes the activity
 * only if it is still alive.
 */
package com.norvovia.ui.web

import app.liveroom.notify.ActivityStack
import app.liveroom.notify.EventBus
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.IntentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * 账号变更时清除 H5 登录态并回到首页的 FlowCollector
 */
class LogoutCollector(
    private val fragment: BaseWebViewFragment<*, *>,
    private val scope: CoroutineScope
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val activity = fragment.activity
        // Returns early unless the fragment has an attached, live activity, since the intent and
        // finish calls need one.
        if (activity == null || !fragment.isAdded || fragment.isDetached || 
            activity.isFinishing || activity.isDestroyed) {
            return
        }

        val home = ActivityStack.findActivity(HomeActivity::class.java)
        if (home != null) {
            runCatching {
                fragment.webView?.evaluateJavascript(
                    "localStorage.removeItem('Authorization');",
                    null
                )
            }
            IntentUtils.startHomeActivityByAccountChanged(activity)
            EventBus.post(MessageEvent(655367, null))

            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.finish()
            }
        } else {
            IntentUtils.startHomeActivityByAccountChanged(activity)
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.finish()
            }
        }
    }
}
