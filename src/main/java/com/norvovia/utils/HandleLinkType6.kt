/*
 * Opens the bean's link from the topmost activity with the session token, then saves its zbId even
 * when the link is null.
 */
package com.norvovia.utils

import com.norvovia.bean.AppMatchLinkBean
import app.liveroom.notify.ActivityStack as ActivityManager
import app.liveroom.notify.VzanSPUtils as UserSession

fun handleLinkType6(bean: AppMatchLinkBean) {
    bean.link?.let {
        val top = ActivityManager.currentActivity()
        IntentUtils.startAgentActivity(top, it, UserSession.getToken())
    }
    IntentUtils.saveZbId(bean)
}
