/*
 * Opens the agent activity with the user's encrypted id appended as a uid parameter, and passes
 * that same id as the third argument.
 */
package com.norvovia.ui.web

import androidx.fragment.app.FragmentActivity
import app.liveroom.notify.VzanSPUtils as UserSession
import com.norvovia.utils.IntentUtils

fun BaseWebViewFragment<*,*>.startAgentActivityWithUidCoroutine( it: String?, activity: FragmentActivity){
    // A null URL returns early; otherwise "?" or "&" is chosen depending on whether a query
    // already exists.
    val para = if (it == null) return else if (it.contains("?")) "&uid=${UserSession.getEncryId()}" else "?uid=${UserSession.getEncryId()}"
    IntentUtils.startAgentActivity(activity, it + para, UserSession.getEncryId())
}
