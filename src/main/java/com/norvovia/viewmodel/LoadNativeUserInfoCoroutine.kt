/*
 * Reads the object stored under "home_native_user_info" through DataStoreUtils and parses it as
 * NativeUserInfoBean. The result may be null.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.utils.DataStoreUtils

/** 缓存的原生用户信息。 */
suspend fun NativeHomeViewModel.LoadNativeUserInfoCoroutine(): NativeUserInfoBean? {
    return DataStoreUtils.getObject("home_native_user_info", NativeUserInfoBean::class.java)
}
