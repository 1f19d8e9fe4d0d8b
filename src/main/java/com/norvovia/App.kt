package com.norvovia

import android.app.Application
import android.content.Intent
import app.liveroom.notify.ActivityStack
import appcontext.AppContextHolder
import com.norvovia.utils.AppInitUtils
import com.tencent.tinker.entry.DefaultApplicationLike
import com.tencent.tinker.lib.tinker.Tinker
import com.tencent.tinker.lib.tinker.TinkerInstaller
import com.tencent.tinker.loader.app.TinkerApplication
import com.tencent.tinker.loader.shareutil.ShareConstants

/**
 * The application, as Tinker starts it: TinkerApplication runs Tinker's loader first (which loads
 * an accepted patch) and hands the start to [AppLike].
 */
class App : TinkerApplication(ShareConstants.TINKER_ENABLE_ALL, "com.norvovia.AppLike")

/**
 * The start work: sets the context holder first, installs Tinker with the loader's result, then the
 * start-up work that may run before the user agrees to the privacy terms. The rest waits for
 * AppInitUtils.onPrivacyAgreed.
 */
class AppLike(
    application: Application, tinkerFlags: Int, tinkerLoadVerifyFlag: Boolean,
    applicationStartElapsedTime: Long, applicationStartMillisTime: Long, tinkerResultIntent: Intent
) : DefaultApplicationLike(
    application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent
) {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(application)
        // once per process: Tinker's instance outlives an Application object (as under a test host)
        if (!Tinker.isTinkerInstalled()) TinkerInstaller.install(this)
        ActivityStack.init(application)
        AppInitUtils.init()
    }
}
