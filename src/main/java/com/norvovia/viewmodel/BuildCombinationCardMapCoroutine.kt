/*
 * Builds a map from bean id to a typed card list, keeping only beans of type "49" that have
 * non-null data, id and list. Other beans are skipped without any entry.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.CombinationCardBean
import com.norvovia.bean.TempJsonBean
import app.liveroom.notify.Logger2
import com.google.gson.Gson

/** 把类型为 "49" 的模板数据按 id 转成组合卡片列表。 */
suspend fun NativeHomeViewModel.BuildCombinationCardMapCoroutine(
    beans: List<TempJsonBean>
): Map<String, List<CombinationCardBean>> {
    val map = mutableMapOf<String, List<CombinationCardBean>>()
    beans.forEach { bean ->
        if (bean.type == "49") {
            bean.data?.let { tempData ->
                bean.id?.let { id ->
                    tempData.list?.let { list ->
                        var cardList: List<CombinationCardBean>
                        try {
                            // Serializing the loosely typed list and parsing it back with the
                            // token's generic type gives CombinationCardBean objects. Any failure
                            // stores an empty list for that id.
                            val json = Gson().toJson(list)
                            val type = CombinationCardListToken().type
                            cardList = Gson().fromJson(json, type) as List<CombinationCardBean>
                        } catch (e: Exception) {
                            e.printStackTrace()
                            cardList = emptyList()
                        }
                        Logger2.log("======cardList=======" + cardList)
                        // A later bean with the same id replaces the earlier entry.
                        map[id] = cardList
                    }
                }
            }
        }
    }
    return map
}
