package com.norvovia.ui.web

import androidx.fragment.app.FragmentActivity
import app.melrarix.UserSession
import com.norvovia.utils.IntentUtils

fun BaseWebViewFragment<*,*>.startAgentActivityWithUidCoroutine( it: String?, activity: FragmentActivity){
    val para = if (it == null) null else if (it.contains("?")) "&uid=${UserSession.getUid()}" else "?uid=${UserSession.getUid()}"
    IntentUtils.startAgentActivity(activity, it + para, UserSession.getUid())
}
