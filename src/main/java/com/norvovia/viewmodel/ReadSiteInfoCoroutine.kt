/*
 * Suspending read that returns the site info held by SiteInfoDataStore.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.utils.SiteInfoDataStore

internal suspend fun NativeHomeViewModel.ReadSiteInfoCoroutine(): SiteInfoModuleBean {
    return SiteInfoDataStore.getSiteInfo()
}
