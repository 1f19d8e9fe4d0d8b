package com.norvovia.ui

import ads.quavomex.ShopEntryHelper
import app.liveroom.notify.VzanSPUtils as UserSession

/**
 * The live module's start-up work when the home screen opens: a logged-in user's drama sign-in
 * answer is loaded.
 */
suspend fun LiveInitTask() {
    if (!UserSession.isLoggedIn()) return
    ShopEntryHelper.load()
}
