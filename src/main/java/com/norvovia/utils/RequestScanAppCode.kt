/*
 * Binds path to the bean's zbId, sending an empty string when zbId is null, then emits true on
 * mIntentScanAppCodeFlow whether or not the binding succeeded.
 */
package com.norvovia.utils

import app.content.request.ApiClientHolder
import com.norvovia.bean.AppMatchLinkBean

suspend fun requestScanAppCode(path: String, bean: AppMatchLinkBean) {

    val paramMap = HashMap<String, String>()
    paramMap["path"] = path
    paramMap["zbId"] = bean.zbId ?: ""
    val response = ApiClientHolder.bindPath(paramMap)
    if (response.isSuccess) {
        IntentUtils.mIntentScanAppCodeFlow.emit(true)
    } else {
        IntentUtils.mIntentScanAppCodeFlow.emit(true)
    }
}
