/*
 * Reads the "home_store_is_protected" flag from DataStoreUtils, passing false as default.
 */
package com.norvovia.viewmodel

import com.norvovia.utils.DataStoreUtils

internal suspend fun NativeHomeViewModel.ReadStoreProtectedCoroutine(): Boolean {
    return DataStoreUtils.getBoolean("home_store_is_protected", false)
}
