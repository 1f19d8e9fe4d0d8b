package com.norvovia

import android.app.Application
import android.content.Intent
import android.os.SystemClock
import app.liveroom.notify.ActivityStack
import appcontext.AppContextHolder
import com.norvovia.utils.AppInitUtils
import com.tencent.tinker.entry.DefaultApplicationLike
import com.tencent.tinker.lib.tinker.Tinker
import com.tencent.tinker.lib.tinker.TinkerInstaller
import com.tencent.tinker.loader.shareutil.ShareConstants
import com.tencent.tinker.loader.shareutil.ShareIntentUtil

/**
 * The application: sets the context holder first, then the start-up work that may run before the
 * user agrees to the privacy terms. The rest waits for AppInitUtils.onPrivacyAgreed. Tinker is
 * installed through an ApplicationLike of this application, so received patches go to its installer;
 * no patch loader runs at start (this is no TinkerApplication), so its load result is "disabled".
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        // once per process: Tinker's instance outlives an Application object (as under a test host)
        if (!Tinker.isTinkerInstalled()) TinkerInstaller.install(
            DefaultApplicationLike(
                this, ShareConstants.TINKER_ENABLE_ALL, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(),
                Intent().also { ShareIntentUtil.setIntentReturnCode(it, ShareConstants.ERROR_LOAD_DISABLE) }
            )
        )
        ActivityStack.init(this)
        AppInitUtils.init()
    }
}
