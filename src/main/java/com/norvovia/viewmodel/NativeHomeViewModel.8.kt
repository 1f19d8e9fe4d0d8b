package com.norvovia.viewmodel

import app.net.request.HomeManager
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.TempJsonBean
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logger.logH
import app.live.ui.LiveInfoUiState

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>(){

    suspend fun fillProductTemplates(templates: MutableList<TempJsonBean>) {
        try {
            val zbId = getZbId()
            val agentBean = uiState.value.agentBindViewData
            // A missing template bean sends "false".
            val isGeneralize = (uiState.value.inuseTemplateBean?.applyid == 16).toString()

            for (i in templates.indices) {
                val tpl = templates[i]
                if (tpl.type != "16") continue
                val data = tpl.data ?: continue

                val params = HashMap<String, String>()
                params["ZbId"] = zbId
                params["isGeneralizeShopTemplate"] = isGeneralize
                // Prefers guid, then id, then an empty string.
                params["indexVerId"] = tpl.guid ?: tpl.id ?: ""
                val categoryId = agentBean?.agentCategoryId
                if (!categoryId.isNullOrBlank()) {
                    params["categoryId"] = categoryId
                }

                when (data.source) {
                    1 -> {
                        params["Sort"] = "addtime"
                        params["Orderby"] = "desc"
                        params["pagesize"] = "50"
                    }
                    2 -> {
                        val isSpecifiedType = (data.itemType == 1)
                        if (!isSpecifiedType) {
                            val itemIds = data.itemIds
                            if (itemIds.isNullOrEmpty()) continue
                            params["ProductIdStr"] = itemIds.joinToString(",")
                        } else {
                            val categoryIds = data.categoryIds ?: continue
                            val firstCatId = categoryIds.firstCatId ?: continue
                            // "0" counts as no category, like blank.
                            if (firstCatId.isBlank() || firstCatId == "0") continue
                            // The second-level category wins when it is set
                            val productTypeStr = categoryIds.secondCatId?.takeIf { it.isNotBlank() && it != "0" }
                                ?: firstCatId
                            params["ProductTypesStr"] = productTypeStr
                        }
                    }
                    else -> continue
                }

                val shopRes = HomeManager.getShops(params)
                // A failed or empty response leaves the template unchanged.
                if (!shopRes.isSuccess) continue
                val dataBean = shopRes.dataBean ?: continue

                // Only an explicit false hides a shop; null keeps it.
                val filtered = dataBean.filter { bean -> bean.storeDisplay != false }

                val finalList = when (data.source) {
                    // A null count keeps every shop; take clamps, so count 10 with 4 shops gives
                    // 4. A negative count throws and ends the loop.
                    1 -> filtered.take(data.count ?: filtered.size)
                    2 -> {
                        if (data.isAgentShow == 1) {
                            filterShopsByFollowedProducts(filtered, zbId)
                        } else {
                            filtered
                        }
                    }
                    else -> filtered
                }

                // Writes a copy back at the same index, so template order is kept and the caller's
                // list is changed in place.
                templates[i] = tpl.copy(data = data.copy(shopList = finalList))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logH("=========商品列表解析失败========${e}")
        }
    }

    suspend fun processInuseTemplate(inuseTemplate: InuseTemplateBean, refresh: Boolean) {
        val tempList = uiState.value.tempJsonList ?: return

        val has13 = tempList.any { it.type == "13" }
        val has16 = tempList.any { it.type == "16" }
        val has49 = tempList.any { it.type == "49" }
        val has51 = tempList.any { it.type == "51" }

        // 并行加载 16/13/49/51 子数据
        coroutineScope {
            if (has16) {
                launch { fillProductTemplates(tempList) }
            }
        }
    }

}
