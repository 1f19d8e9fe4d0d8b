package com.norvovia.viewmodel

import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.TempJsonBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.SiteInfoDataStore
import app.liveroom.notify.LiveRoomNotificationUtils
import app.net.request.HomeManager
import app.live.ui.LiveInfoUiState
import com.google.gson.Gson
import com.google.gson.JsonObject

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {

    /**
     * 拉取专题数据，将 status、isPv、pv 写回类型为 "13" 的模板的 topicList
     */
    suspend fun applyTopicStats(templates: MutableList<TempJsonBean>) {
        // Any exception ends the pass quietly, and templates already replaced before it keep their
        // new values.
        try {
            val zbId = getZbId()
            val makeUpInfo = HashMap<String, String>()
            makeUpInfo["zbId"] = zbId
            makeUpInfo["askId"] = "0"

            // 开启装修时附加 indexType=8
            val commonSettings = LiveRoomNotificationUtils.loadBottomNaviSetting()
            if (commonSettings?.openDecoration == true) {
                makeUpInfo["indexType"] = "8"
            }

            val response = HomeManager.getSettings(makeUpInfo)
            if (!response.isSuccess) return

            val dataBean = response.dataBean as JsonObject? ?: return

            // An index loop is used so templates[i] can be replaced while walking the list.
            for (i in templates.indices) {
                val template = templates[i]
                if (template.type != "13") continue
                val id = template.id ?: continue

                val jsonElement = dataBean.get(id)
                if (jsonElement == null || !jsonElement.isJsonObject) continue

                val detailObject = jsonElement.asJsonObject ?: continue
                val detailElement = detailObject.get("data")
                if (detailElement == null || !detailElement.isJsonArray) continue

                // 将返回的专题数据转为 id -> TopicBean 映射表
                val topicBeanMap = LinkedHashMap<String, TopicBean>()
                for (topicElement in detailElement.asJsonArray) {
                    if (!topicElement.isJsonObject) continue
                    val topicObj = topicElement.asJsonObject
                    // "id" is tried first, then "Id"; an element with neither is skipped.
                    val topicId = topicObj.get("id")?.takeIf { !it.isJsonNull }?.asString
                        ?: topicObj.get("Id")?.takeIf { !it.isJsonNull }?.asString
                        ?: continue
                    // A topic that fails to map is skipped instead of aborting the template.
                    val bean = try { Gson().fromJson(topicObj, TopicBean::class.java) } catch (e: Exception) { null }
                    if (bean == null) continue
                    // With duplicate ids, the later entry wins.
                    topicBeanMap[topicId] = bean
                }

                if (topicBeanMap.isEmpty()) continue

                val typeData = template.data ?: continue
                val topicList = typeData.topicList ?: continue
                val updatedList = topicList.map { topic ->
                    val item = topic.id?.let { topicBeanMap[it] }
                    if (item != null) {
                        topic.copy(
                            status = item.status,
                            isPv = item.isPv,
                            pv = item.pv
                        )
                    } else {
                        topic
                    }
                }

                // This runs whenever any topic parsed, even if none matched this list.
                templates[i] = template.copy(
                    data = typeData.copy(topicList = updatedList)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载在用模板，内容未就绪时更新状态，然后处理模板
     */
    suspend fun refreshInuseTemplate(isFromInit: Boolean) {
        val inuseTemplateResponse = loadInuseTemplate()

        onLoadFinished()

        if (!uiState().value.isContentReadyValue()) {
            updateState { setPendingFlag(this) }
        }

        processInuseTemplate(inuseTemplateResponse, isFromInit)
    }

    /**
     * 刷新站点信息：有变化时保存并返回新数据，否则返回 null
     */
    suspend fun refreshSiteInfo(): SiteInfoModuleBean? {
        // Read before the fetch, so the comparison is against state at call time.
        val existingSiteInfo = uiState().value.getSiteInfo()
        return try {
            val response = fetchSiteInfoModule()
            if (response.isSuccess) {
                val newSiteInfo = response.dataBean ?: return null
                // Null covers both "unchanged" and "failed", so callers cannot tell them apart.
                if (newSiteInfo != existingSiteInfo) {
                    SiteInfoDataStore.saveSiteInfo(newSiteInfo)
                    newSiteInfo
                } else null
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
