/*
 * Suspend wrapper passing the given list straight to the view model's saveTempList.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.TempJsonBean

internal suspend fun NativeHomeViewModel.SaveTempListCoroutine(tempList: List<TempJsonBean>) {
    saveTempList(tempList)
}
