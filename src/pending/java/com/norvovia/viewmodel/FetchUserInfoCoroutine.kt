/*
 * Suspend wrapper returning the view model's fetchUserInfo result unchanged.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.NativeUserInfoBean

internal suspend fun NativeHomeViewModel.FetchUserInfoCoroutine(): NativeUserInfoBean {
    return fetchUserInfo()
}
