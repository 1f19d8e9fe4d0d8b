package com.norvovia.viewmodel

import app.net.request.HomeManager
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.TopicBean
import app.liveroom.notify.VzanSPUtils
import app.live.ui.LiveInfoUiState

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {

    /**
     * 以当前主播的 agentId 请求类型为 5 的话题对应的 id 列表
     * 请求异常时返回本地收集到的话题 id
     * @param topics List<TopicBean>
     * @param zbId String
     * @return List<String>
     */
    suspend fun fetchAgentTopicIds(topics: List<TopicBean>, zbId: String): List<String> {
        val followInfo = state.value.followInfo
        val agentId = followInfo?.agentId
        // Without an agent id there is nothing to query, so the request is skipped and no ids are
        // returned.
        if (agentId.isNullOrBlank()) {
            return emptyList()
        }

        // Only topics with types 5 are sent, and those without an id are dropped.
        val tpIds = topics
            .filter { it.types == 5 }
            .mapNotNull { it.id }

        if (tpIds.isEmpty()) {
            return emptyList()
        }

        return try {
            val params = hashMapOf(
                "agentId" to agentId,
                "zbId" to zbId,
                "tpIds" to tpIds.joinToString(",")
            )
            val response = HomeManager.getTagList(params)
            if (response.isSuccess) {
                @Suppress("UNCHECKED_CAST")
                (response.dataBean as List<String>?)?.let { return it }
            }
            // A failed response, or a successful one with null data, yields an empty list; only a
            // thrown exception falls back to the local ids.
            emptyList()
        } catch (e: Exception) {
            tpIds
        }
    }

    /**
     * 以当前用户 id 请求话题对应的 id 列表
     * 请求失败或异常时返回本地收集到的话题 id
     * @param topics List<TopicBean>
     * @param zbId String
     * @return List<String>
     */
    suspend fun fetchUserTopicIds(topics: List<TopicBean>, zbId: String): List<String> {
        // Unlike the agent variant, every topic with an id is sent, whatever its type.
        val tpIds = topics.mapNotNull { it.id }

        if (tpIds.isEmpty()) {
            return emptyList()
        }

        val userId = VzanSPUtils.getId()
        return try {
            val params = hashMapOf(
                "userId" to userId,
                "zbId" to zbId,
                "tpIds" to tpIds.joinToString(",")
            )
            val response = HomeManager.getKeywords(params)
            // Ids go as one comma-joined string, e.g. "12","34" becomes "12,34". Any failure or
            // non-list data returns the local ids.
            if (response.isSuccess && response.dataBean is List<*>) {
                @Suppress("UNCHECKED_CAST")
                response.dataBean as List<String>
            } else {
                tpIds
            }
        } catch (e: Exception) {
            tpIds
        }
    }

}
