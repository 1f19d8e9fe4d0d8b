/*
 * Suspend wrapper passing the given list straight to the view model's persistTempList.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.TempJsonBean

internal suspend fun NativeHomeViewModel.PersistTempListCoroutine(tempList: List<TempJsonBean>) {
    persistTempList(tempList)
}
