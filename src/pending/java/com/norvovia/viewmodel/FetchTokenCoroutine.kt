/*
 * Suspend wrapper returning the view model's fetchToken result unchanged.
 */
package com.norvovia.viewmodel

internal suspend fun NativeHomeViewModel.FetchTokenCoroutine(): String {
    return fetchToken()
}
