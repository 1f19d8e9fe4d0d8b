/*
 * Suspending read of the stored "home_follow_info" object as a FollowInfoBean, which may be null.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.FollowInfoBean
import com.norvovia.utils.DataStoreUtils

internal suspend fun NativeHomeViewModel.ReadFollowInfoCoroutine(): FollowInfoBean? {
    return DataStoreUtils.getObject("home_follow_info", FollowInfoBean::class.java)
}
