/*
 * Passes each emitted shop-link bean to ManageWorkbenchFragment.loadUrl.
 */
package com.norvovia.ui.fragment.manage

import app.liveroom.notify.Logger2
import com.norvovia.bean.JdtShopLinkBean
import kotlinx.coroutines.flow.FlowCollector

class WorkListCollector(private val fragment: ManageWorkbenchFragment) : FlowCollector<JdtShopLinkBean?> {
    override suspend fun emit(value: JdtShopLinkBean?) {
        collectWorkList(value)
    }

    private suspend fun collectWorkList(value: JdtShopLinkBean?) {
        Logger2.log("=====left==${"mJdtShopLinkFlow"}=====ben===$value")
        // A null bean or null workList is only logged, and loadUrl is not called.
        value?.workList?.let { fragment.loadUrl(it) }
    }
}
