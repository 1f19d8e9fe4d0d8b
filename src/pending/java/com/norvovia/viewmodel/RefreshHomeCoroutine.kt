/*
 * Suspend wrapper whose only step is calling the view model's refreshHome.
 */
package com.norvovia.viewmodel

internal suspend fun NativeHomeViewModel.RefreshHomeCoroutine() {
    refreshHome()
}
