/*
 * Waits 500 through DelayUtils, then resumes JPush push delivery using the context held by
 * AppContextHolder.
 */
package com.norvovia.viewmodel

import cn.jpush.android.api.JPushInterface
import appcontext.AppContextHolder
import coroutine.DelayUtils

class PushResumeDelay {


    suspend fun resume() {
        DelayUtils.delay(500)
        JPushInterface.resumePush(AppContextHolder.getContext())
    }
}
