/*
 * Reads the string stored under key "home_version_name" through DataStoreUtils. It may be null.
 */
package com.norvovia.viewmodel

import com.norvovia.utils.DataStoreUtils

/** 缓存的版本展示文案。 */
suspend fun NativeHomeViewModel.LoadVersionNameCoroutine(): String? {
    return DataStoreUtils.getString("home_version_name")
}
