/*
 * Passes the nullable result of SiteInfoDataStore.getThemeColor through unchanged.
 */
package com.norvovia.viewmodel

import com.norvovia.utils.SiteInfoDataStore

/** 缓存的主题色。 */
suspend fun NativeHomeViewModel.LoadThemeColorCoroutine(): String? {
    return SiteInfoDataStore.getThemeColor()
}
