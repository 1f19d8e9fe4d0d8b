package com.norvovia.utils

import com.norvovia.bean.AppMatchLinkBean
import app.liveroom.notify.ActivityStack as ActivityManager

/** Link type 0: the link is an H5 page; the link's room becomes the current one. */
fun handleLinkType0(bean: AppMatchLinkBean) {
    IntentUtils.saveZbId(bean)
    bean.link?.let {
        IntentUtils.startH5TopicLiveActivity(ActivityManager.currentActivity(), it)
    }
}
