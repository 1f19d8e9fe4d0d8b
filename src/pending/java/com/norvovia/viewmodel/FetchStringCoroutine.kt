/*
 * Suspend wrapper returning the view model's fetchString result unchanged.
 */
package com.norvovia.viewmodel

internal suspend fun NativeHomeViewModel.FetchStringCoroutine(): String {
    return fetchString()
}
