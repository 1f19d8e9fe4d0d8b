package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import com.norvovia.bean.AppMatchLinkBean
import app.liveroom.notify.ActivityStack as ActivityManager
import app.liveroom.notify.VzanSPUtils as UserSession

/**
 * Link type 2: the link is an agent page, opened for the signed-in user (as a scanned type-2
 * code is). [topicUrl] and [supportFragmentManager] are not needed for it.
 */
fun handleLinkType2(bean: AppMatchLinkBean, topicUrl: String, supportFragmentManager: FragmentManager) {
    bean.link?.let {
        IntentUtils.startAgentActivity(ActivityManager.currentActivity(), it, UserSession.getEncryId())
    }
    IntentUtils.saveZbId(bean)
}
