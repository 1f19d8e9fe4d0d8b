/*
 * Reports whether the site attribute of type 879 for the master id holds exactly the string
 * "true".
 */
package com.norvovia.viewmodel

import com.norvovia.bean.SiteAttributeValueCacheBean
import app.net.request.HomeManager

internal object StarJoyEntryChecker {
    suspend fun check(masterId: String): Boolean {
        val params = hashMapOf("zbid" to masterId, "type" to "879")
        // Thrown errors, unsuccessful responses or a null body all yield false.
        val response = runCatching { HomeManager.getSiteAttributes(params) }.getOrNull()
        if (response == null || !response.isSuccess) {
            return false
        }
        val siteAttrList: SiteAttributeValueCacheBean? = response.dataBean
        return siteAttrList?.attrval == "true"
    }
}
