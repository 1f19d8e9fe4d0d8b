/*
 * Suspend wrapper whose only step is calling the view model's primeHome.
 */
package com.norvovia.viewmodel

internal suspend fun NativeHomeViewModel.PrimeHomeCoroutine() {
    primeHome()
}
