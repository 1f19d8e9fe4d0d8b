package com.norvovia.viewmodel

import app.net.request.HomeManager as HomeRepository
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.SiteAttributeValueCacheBean
import com.norvovia.bean.SiteInfoBean
import com.norvovia.bean.SiteInfoModuleBean
import common.AppConfig
import common.LogUtil
import state.NativeHomeState

class NativeHomeViewModel : BaseMviViewModel<NativeHomeState, NativeHomeIntent, NativeHomeEffect>() {

    // Keeps only the shops whose ids the server returns for the followed store;
    // on a failed request or an exception the list is returned unchanged.
    suspend fun filterShopsByFollowedFavoriteProducts(
        shopList: List<ShopBean>,
        zbId: String,
    ): List<ShopBean> {
        val followInfo = uiState.value.getFollowInfo() ?: return emptyList()
        // Without follow info, an agent id, or a store id other than "0", no shops are kept rather
        // than the full list.
        if (followInfo.agentId.isNullOrBlank() || followInfo.followStoreId == null || followInfo.followStoreId == "0") {
            return emptyList()
        }

        // Shops without an id are left out of the query, so ids "a", null and "b" give "a,b". If
        // no shop has an id, the result is empty.
        val proIds = shopList.mapNotNull { it.id }.joinToString(",")
        if (proIds.isBlank()) {
            return emptyList()
        }

        return try {
            val params = hashMapOf(
                "zbId" to zbId,
                "storeId" to followInfo.followStoreId!!,
                "proIds" to proIds
            )
            LogUtil.log("=============followInfo.agentCategoryId====" + followInfo.agentCategoryId)
            if (!followInfo.agentCategoryId.isNullOrBlank()) {
                // The category is sent only when it holds non-blank text.
                params["agentCategoryId"] = followInfo.agentCategoryId!!
            }

            val response = HomeRepository.getMainPageProductIds(params)
            if (response.isSuccess) {
                val dataBean = response.dataBean
                // A successful reply with no ids drops every shop, unlike a failed request, which
                // keeps them all.
                if (!dataBean.isNullOrEmpty()) {
                    val favProIds = dataBean.toSet()
                    shopList.filter { it.id != null && it.id in favProIds }
                } else {
                    emptyList()
                }
            } else {
                shopList
            }
        } catch (e: Exception) {
            shopList
        }
    }

    suspend fun getSiteInfo(): BaseResponse<SiteInfoBean> {
        val params = hashMapOf("zbid" to getZbId())
        return HomeRepository.getSiteInfo(params)
    }

    suspend fun getSiteAttribute(): BaseResponse<SiteAttributeValueCacheBean> {
        val params = hashMapOf(
            "zbid" to getZbId(),
            "type" to "851"
        )
        return HomeRepository.getSiteAttributes(params)
    }

    suspend fun getInUseTemplate(): BaseResponse<InuseTemplateBean> {
        val params = hashMapOf("askId" to "0", "zbid" to getZbId())
        // 如果启用了新装修功能，使用 indexType=8
        val bottomSetting = AppConfig.loadBottomNaviSetting()
        // A missing setting or a false or null flag leaves indexType unset.
        if (bottomSetting?.openDecoration == true) {
            params["indexType"] = "8"
        }
        // 查询是否使用的装修模板
        return HomeRepository.getInUseTemplate(params)
    }

    suspend fun getSiteModuleIn(): BaseResponse<SiteInfoModuleBean> {
        val params = hashMapOf("askId" to "0", "zbid" to getZbId())
        // 获取站点信息配置
        return HomeRepository.getSiteModules(params)
    }
}
