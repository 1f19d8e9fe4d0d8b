package com.norvovia

import android.app.Application
import app.liveroom.notify.ActivityStack
import appcontext.AppContextHolder
import com.norvovia.utils.AppInitUtils

/**
 * The application: sets the context holder first, then the start-up work that may run before the
 * user agrees to the privacy terms. The rest waits for AppInitUtils.onPrivacyAgreed.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        ActivityStack.init(this)
        AppInitUtils.init()
    }
}
