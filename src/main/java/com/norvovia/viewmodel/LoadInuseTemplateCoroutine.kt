/*
 * Reads the InuseTemplateBean stored under key "inuse_template_bean" through DataStoreUtils. The
 * result may be null.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.InuseTemplateBean
import com.norvovia.utils.DataStoreUtils

suspend fun NativeHomeViewModel.LoadInuseTemplateCoroutine(): InuseTemplateBean? {
    return DataStoreUtils.getObject("inuse_template_bean", InuseTemplateBean::class.java)
}
