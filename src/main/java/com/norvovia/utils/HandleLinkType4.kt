/*
 * Saves the bean's zbId first, then, only when a link is present, opens it from the topmost
 * activity with the encrypted user id.
 */
package com.norvovia.utils

import com.norvovia.bean.AppMatchLinkBean
import app.liveroom.notify.ActivityStack as ActivityManager
import app.liveroom.notify.VzanSPUtils as UserSession

fun handleLinkType4(bean: AppMatchLinkBean) {
    IntentUtils.saveZbId(bean)
    bean.link?.let {
        val top = ActivityManager.currentActivity()
        IntentUtils.startAgentActivity(top, it, UserSession.getEncryId())
    }
}
