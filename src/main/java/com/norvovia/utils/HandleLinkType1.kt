package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.H5TopicInDialog

/**
 * Link type 1: the link is a topic; it opens in the topic dialog over the current screen.
 * [topicUrl] is the shared text the link was matched from.
 */
fun handleLinkType1(bean: AppMatchLinkBean, topicUrl: String, supportFragmentManager: FragmentManager) {
    val link = bean.link ?: return
    IntentUtils.saveZbId(bean)
    H5TopicInDialog.newInstance(HistoryTopicBean(url = link), link)
        .show(supportFragmentManager, "H5TopicInDialog")
}
