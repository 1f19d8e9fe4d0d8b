/*
 * Opens the agent activity with the user's encrypted id appended as a uid query parameter and
 * passes the session token; a null URL does nothing.
 */
package com.norvovia.ui.web

import androidx.fragment.app.FragmentActivity
import app.liveroom.notify.VzanSPUtils as UserSession
import com.norvovia.utils.IntentUtils

fun BaseWebViewFragment<*,*>.startAgentActivityCoroutine( url: String?, activity: FragmentActivity){
    // For example, "a/b?x=1" gets "&uid=…" and "a/b" gets "?uid=…".
    val para = if (url == null) return else if (url.contains("?")) "&uid=${UserSession.getEncryId()}" else "?uid=${UserSession.getEncryId()}"
    IntentUtils.startAgentActivity(activity, url + para, UserSession.getToken())
}
