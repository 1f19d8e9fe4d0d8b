package com.norvovia.ui.web

import androidx.fragment.app.FragmentActivity
import app.melrarix.UserSession
import com.norvovia.utils.IntentUtils

fun BaseWebViewFragment<*,*>.startAgentActivityCoroutine( url: String?, activity: FragmentActivity){
    val para = if (url == null) null else if (url.contains("?")) "&uid=${UserSession.getUid()}" else "?uid=${UserSession.getUid()}"
    IntentUtils.startAgentActivity(activity, url + para, UserSession.getToken())
}
