package com.norvovia.utils

import android.app.Application
import android.content.Context
import app.flutter.FlutterEngineManager
import appcontext.AppContextHolder
import app.liveroom.notify.VzanSPUtils as UserSession

/**
 * Start-up work in two steps: init runs on every start, before privacy consent; onPrivacyAgreed
 * runs the work that needs consent, on the start after agreeing and on every later start.
 */
object AppInitUtils {
    /** The store channel of this build; the empty name is the default build. */
    var UMChannelName: String = ""
        private set

    fun init() {
        if (UserSession.isShowProtocol()) {
            onPrivacyAgreed()
        }
    }

    fun onPrivacyAgreed() {
        // The Flutter engines (mall tab, Flutter pages) are made from one engine group.
        FlutterEngineManager.init(AppContextHolder.getContext() as Application)
        // The X5 engine is off until the user switches it on in the software settings.
        if (UserSession.isWebTbs()) {
            initX5ByReflection()
        }
    }

    /**
     * Starts the X5 web engine through reflection, so a build without the X5 SDK still runs on the
     * system WebView.
     */
    fun initX5ByReflection() {
        try {
            val qbSdk = Class.forName("com.tencent.smtt.sdk.QbSdk")
            val callback = Class.forName("com.tencent.smtt.sdk.QbSdk\$PreInitCallback")
            qbSdk.getMethod("initX5Environment", Context::class.java, callback)
                .invoke(null, AppContextHolder.getContext(), null)
        } catch (e: ReflectiveOperationException) {
            e.printStackTrace()
        } catch (e: LinkageError) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the short-play SDK when its page is first selected. No short-play SDK is part of
     * this build, so it is reported as not ready and its page shows without it.
     */
    fun initShortPlaySDK() {
        ads.quavomex.QuavomexShortPlay.setReady(false)
    }
}
