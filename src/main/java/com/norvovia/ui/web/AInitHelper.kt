package com.norvovia.ui.web

import android.app.Activity
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils

/**
 * Entry to the ad SDK's pages. The ad SDK is not part of this build, so its task centre is
 * unavailable: the user is told so and nothing opens.
 */
object AInitHelper {
    private const val LOG_TAG = "AInitHelper"

    fun taskCenterUtil(activity: Activity, extra: BaseAExtraBean) {
        Logger2.d(LOG_TAG, "taskCenter source=${extra.sourceCode} biz=${extra.bizCode} type=${extra.taskType}")
        if (activity.isFinishing) return
        ToastUtils.showMessageIfNotNull("任务中心暂不可用")
    }
}
