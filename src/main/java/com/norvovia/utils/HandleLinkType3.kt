package com.norvovia.utils

import com.norvovia.bean.AppMatchLinkBean

/** Link type 3: the link is an agent code; it is bound to the user in the link's room. */
suspend fun handleLinkType3(bean: AppMatchLinkBean) {
    val link = bean.link ?: return
    IntentUtils.saveZbId(bean)
    requestScanAppCode(link, bean)
}
