package com.norvovia.utils

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * App-wide switches shared between screens.
 */
object ConfigUtils {
    /**
     * Which screen asked WeChat for a login code (2 = the login page, 3 = the WeChat authorization
     * dialog; 0 = none). The screen that receives the code checks it, so only the asker handles it.
     */
    val mWxLoginGuidance = MutableStateFlow(0)
}
