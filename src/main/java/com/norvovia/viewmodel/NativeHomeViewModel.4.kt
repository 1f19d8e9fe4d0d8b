package com.norvovia.viewmodel

import app.liveroom.notify.Logger2
import app.live.ui.LiveInfoUiState
import app.net.request.HomeManager
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.CombinationCardBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.TempJsonBean
import com.norvovia.bean.TopicBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.Gson
import com.google.gson.JsonObject

class NativeHomeViewModel :
    BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {
    /**
     * 为所有类型为49的模块数组加载组合数据
     */
    private suspend fun loadCombinationData(
        allTemplateList: MutableList<TempJsonBean>,
        templateJson: JsonObject?
    ) {
        // Any exception ends the whole pass after logging; templates and cards already rewritten
        // before the failure stay rewritten.
        try {
            val zbId = getZbId()
            // Without tempJsonList, or with an empty card map, allTemplateList is left untouched.
            val tempJsonList = uiState.value.tempJsonList ?: return
            val itemResultMap = withContext(Dispatchers.IO) {
                buildCombinationCardMap(tempJsonList)
            }
            if (itemResultMap.isEmpty()) return
            val topicShopMap = mutableMapOf<String, List<CombinationCardBean>>()
            // Builds a lookup of each type "49" template's own combinationList, keyed by id, so
            // fetched cards can take that template's topicItems and shopItems as defaults.
            for (template in allTemplateList) {
                if (template.type == "49" && template.id != null) {
                    val list = template.data?.combinationList
                    if (!list.isNullOrEmpty()) {
                        topicShopMap[template.id!!] = list
                    }
                }
            }
            val size = allTemplateList.size
            for (index in 0 until size) {
                val templateItems = allTemplateList[index]
                if (templateItems.type != "49") continue
                // Templates with no entry in the map, or an empty card list, keep their original
                // data.
                val cardList = itemResultMap[templateItems.id] ?: continue
                if (cardList.isEmpty()) continue
                // showType defaults to 1 when absent; only 3 drops the "live" cards, and that
                // filtered list is what gets written back.
                val showType = templateItems.data?.showType ?: 1

                val filteredCards = if (showType == 3) {
                    cardList.filter { it.model != "live" }
                } else {
                    cardList
                }
                Logger2.log("======templateItems===filteredCards==" + filteredCards.size)
                for ((cardIndex, card) in filteredCards.withIndex()) {
                    // Defaults are matched by position: the card at cardIndex in filteredCards
                    // takes the template's card at the same index, if there is one.
                    templateItems.id?.let { id ->
                        topicShopMap[id]?.getOrNull(cardIndex)?.let { topicShopTemplate ->
                            card.topicItems = topicShopTemplate.topicItems
                            card.shopItems = topicShopTemplate.shopItems
                        }
                    }

                    if (card.model == "live") {
                        val followInfo = uiState.value.followInfo
                        if (card.showRule == 1) {
                            // showRule 1 needs an agent; without one the card's topics are cleared
                            // and no request is made.
                            if (followInfo?.agentId.isNullOrBlank()) {
                                card.topicItems = emptyList()
                                continue
                            }
                        }
                        Logger2.log("======templateItems===card==$card")
                        // topicJson is null when templateJson is null or has no usable entry for
                        // this template id; ids then come from card.items.
                        val topicJson = templateJson?.get(templateItems.id)?.takeIf { it.isJsonObject }?.asJsonObject
                        var topicItems: List<TopicBean> = emptyList()
                        val tpIds = if (topicJson != null) {
                            val dataElement = topicJson.get("data")
                            val topics: List<TopicBean> = try {
                                // Two layouts are accepted: "data" read directly as the topic
                                // list, or a nested "data" inside it. Any other shape, or an
                                // exception while parsing, gives an empty list.
                                if (dataElement.isJsonArray) {
                                    Gson().fromJson<List<TopicBean>>(
                                        dataElement,
                                        object : TypeToken<List<TopicBean>>() {}.type
                                    )!!
                                } else if (dataElement.isJsonObject) {
                                    val innerData = dataElement.asJsonObject.get("data")
                                    if (innerData != null && innerData.isJsonArray) {
                                        Gson().fromJson<List<TopicBean>>(
                                            innerData,
                                            object : TypeToken<List<TopicBean>>() {}.type
                                        )!!
                                    } else {
                                        emptyList()
                                    }
                                } else {
                                    emptyList()
                                }
                            } catch (e: Exception) {
                                emptyList()
                            }
                            // cover configured on the card items wins over a missing topic cover
                            val coverMap = card.items?.mapNotNull { item ->
                                item.id?.let { it to item.newCover }
                            }?.toMap() ?: emptyMap()
                            topicItems = if (coverMap.isNotEmpty()) {
                                topics.map { topic ->
                                    val cover = coverMap[topic.id]
                                    if (cover != null && topic.newCover == null) {
                                        topic.copy(newCover = cover)
                                    } else {
                                        topic
                                    }
                                }
                            } else {
                                topics
                            }
                            // tpIds comes from the parsed topics, not the cover-merged list; for
                            // example, ids 12 and 15 give "12,15".
                            topics.mapNotNull { it.id }.joinToString(",")
                        } else {
                            // With showRule 1, only items whose types is "5" contribute ids. A
                            // null items list gives an empty string.
                            val items = if (card.showRule == 1) {
                                card.items?.filter { it.types == "5" }
                            } else {
                                card.items
                            }
                            Logger2.log("======templateItems=====$items")
                            items?.mapNotNull { it.id }?.joinToString(",") ?: ""
                        }
                        // Cards without showRule 1 make no request. They take the topics parsed
                        // from templateJson, or an empty list when there is no entry.
                        if (card.showRule != 1) {
                            card.topicItems = topicItems
                            continue
                        }
                        val params = HashMap<String, String>().apply {
                            put("agentId", followInfo?.agentId ?: "0")
                            put("zbId", zbId)
                            put("source", card.source ?: "2")
                            put("isOpenAgentVisible", if (card.showRule == 1) "true" else "false")
                            put("isPv", "false")
                            put("itemType", "0")
                            put("showNum", "50")
                            put("tpIds", tpIds)
                        }
                        try {
                            val response = HomeManager.getTopicsByTag(params)
                            if (response.isSuccess) {
                                var topics = response.dataBean ?: emptyList()
                                // When topics were parsed, the response only acts as a filter.
                                // Topics with types other than 5 are always kept; type 5 topics
                                // are kept only if the response returns their id.
                                if (card.showRule == 1 && topicItems.isNotEmpty()) {
                                    val idSet = topics.mapNotNull { it.IdValue() }.toSet()
                                    topics = topicItems.filter {
                                        Logger2.log(
                                            "======templateItems===card.topicItems==" + it.types + "==" + it + ".id==" + idSet
                                        )
                                        it.types != 5 || (it.types == 5 && it.id in idSet)
                                    }
                                }
                                // On an unsuccessful response, card.topicItems keeps its previous
                                // value.
                                card.topicItems = topics
                            }
                            Logger2.log("======templateItems===card.topicItems==" + card.topicItems)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (card.model == "recommend" && card.source == "shop") {
                        val shopJson = templateJson?.get(templateItems.id)?.takeIf { it.isJsonObject }?.asJsonObject
                        val productIdStr = if (shopJson == null) {
                            card.itemIds?.joinToString(",") ?: ""
                        } else {
                            val dataElement = shopJson.get("data")
                            val topics: List<TopicBean> = try {
                                if (dataElement.isJsonArray) {
                                    Gson().fromJson<List<TopicBean>>(
                                        dataElement,
                                        object : TypeToken<List<TopicBean>>() {}.type
                                    )!!
                                } else if (dataElement.isJsonObject) {
                                    val innerData = dataElement.asJsonObject.get("data")
                                    if (innerData != null && innerData.isJsonArray) {
                                        Gson().fromJson<List<TopicBean>>(
                                            innerData,
                                            object : TypeToken<List<TopicBean>>() {}.type
                                        )!!
                                    } else {
                                        emptyList()
                                    }
                                } else {
                                    emptyList()
                                }
                            } catch (e: Exception) {
                                emptyList()
                            }
                            topics.mapNotNull { it.id }.joinToString(",")
                        }
                        // With no product ids, no request is made and shopItems keeps whatever
                        // default it received.
                        if (productIdStr.isBlank()) continue
                        val followInfo = uiState.value.followInfo
                        val isGeneralizeShopTemplate = uiState.value.inuseTemplate?.applyid == 16
                        val params = HashMap<String, String>().apply {
                            put("ZbId", zbId)
                            put("ProductIdStr", productIdStr)
                            put("isGeneralizeShopTemplate", isGeneralizeShopTemplate.toString())
                            put("categoryId", followInfo?.agentCategoryId ?: "")
                            put("indexVerId", card.guid ?: "")
                        }
                        try {
                            val response = HomeManager.getShops(params)
                            if (response.isSuccess) {
                                // Shops whose storeDisplay is null are kept; only an explicit
                                // false hides a shop.
                                var shops = (response.dataBean ?: emptyList()).filter { it.storeDisplay != false }
                                if (card.showRule == 1) {
                                    // showRule 1 needs both an agent and a followed store;
                                    // otherwise the card shows no shops.
                                    if (!followInfo?.agentId.isNullOrBlank() && followInfo?.followStoreId != null) {
                                        try {
                                            val proIds = card.itemIds?.joinToString(",") ?: ""
                                            if (proIds.isBlank()) {
                                                card.shopItems = emptyList()
                                                continue
                                            }
                                            val idParams = HashMap<String, String>().apply {
                                                put("zbId", zbId)
                                                put("storeId", followInfo.followStoreId ?: "")
                                                put("proIds", proIds)
                                                put("agentCategoryId", followInfo.agentCategoryId ?: "")
                                            }
                                            val idsResponse = HomeManager.getMainPageProductIds(idParams)
                                            // A successful response with no ids empties the list.
                                            // A failed response or an exception leaves shops
                                            // unfiltered.
                                            if (idsResponse.isSuccess) {
                                                val productIds = idsResponse.dataBean
                                                shops = if (!productIds.isNullOrEmpty()) {
                                                    val idSet = productIds.map { it.toString() }.toSet()
                                                    shops.filter { it.id in idSet }
                                                } else {
                                                    emptyList()
                                                }
                                            }
                                        } catch (e: Exception) {
                                            Logger2.log("getMainPageProductIds error: $e")
                                        }
                                    } else {
                                        card.shopItems = emptyList()
                                        continue
                                    }
                                }
                                // Shops are grouped in pairs; five shops give [[a,b],[c,d],[e]].
                                card.shopItems = shops.chunked(2)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Cards were changed in place. The template is copied with the filtered card list,
                // and a new DataBean is created when data was null.
                val newData = templateItems.data?.copy(combinationList = filteredCards)
                    ?: DataBean(combinationList = filteredCards)
                // The copy is written back by index so the caller's list holds the updated
                // template.
                allTemplateList[index] = templateItems.copy(data = newData)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadCombinationData error: $e")
        }
    }
}
