/*
 * Suspend wrapper returning the view model's fetchSiteInfo result unchanged.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.SiteInfoModuleBean

internal suspend fun NativeHomeViewModel.FetchSiteInfoCoroutine(): SiteInfoModuleBean {
    return fetchSiteInfo()
}
