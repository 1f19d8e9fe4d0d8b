package com.norvovia.viewmodel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.TempJsonBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.DataStoreUtils
import app.liveroom.notify.Logger2
import app.net.request.HomeManager
import app.live.ui.LiveInfoUiState

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent,ViewEvent>() {

    suspend fun loadFollowInfo(forceUpdate: Boolean): FollowInfoBean? {
        val oldData = state.value.followInfo
        val zbId = getZbId()
        val map = hashMapOf<String, String>()
        map["zbId"] = zbId
        try {
            val response = HomeManager.getFollowInfo(hashMap =map
            )
            // Null comes back for unchanged info, a failed response and an exception alike, so
            // callers cannot tell them apart.
            if (response.isSuccess) {
                val followInfoBean = response.dataBean as FollowInfoBean?
                // Unchanged info is neither stored nor returned
                if (followInfoBean == oldData) {
                    return null
                }
                // The cache is written even when forceUpdate is false, so it can be newer than the
                // state.
                DataStoreUtils.putObject("home_follow_info", followInfoBean)
                if (forceUpdate) {
                    updateState { applyFollowBean(followInfoBean, this) }
                }
                return followInfoBean
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadFollowInfo error: $e")
        }
        return null
    }

    suspend fun loadGeneralizeRule() {
        val zbid = getZbId()
        // A blank id skips the request entirely.
        if (zbid.isBlank()) {
            return
        }
        val map = hashMapOf<String, String>()
        map["zbid"] =zbid
        try {
            val response = HomeManager.getGeneralizeRule(
                map=map
            )
            if (response.isSuccess) {
                val ruleBean = response.dataBean as GeneralizeruleBean?
                if (ruleBean != null) {
                    updateState { applyRuleBean(ruleBean, this) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun loadIndexTemplateData(list: MutableList<TempJsonBean>, jsonStore: JsonObject) = try {
        val zbId = getZbId()
        // Only entries whose own type is "13" and whose jsonStore entry also has type 13 are
        // enriched; everything else stays as given.
        list.forEachIndexed { index, it ->
            if (it.type == "13") {
                val id = it.id ?: return@forEachIndexed
                val jsonElement = jsonStore.get(id)?: return@forEachIndexed
                if (!jsonElement.isJsonObject) {
                    return@forEachIndexed
                }
                val jsonObject = jsonElement.asJsonObject ?: return@forEachIndexed
                val typeEle = jsonObject.get("type")?:return@forEachIndexed
                // A non-numeric "type" throws here and is caught by the outer handler, which stops
                // the loop for all later items while keeping replacements already made.
                if (typeEle.isJsonNull||typeEle.asInt!=13){
                    return@forEachIndexed
                }
                val elJson = jsonObject.get("data")?:return@forEachIndexed
                // The topic list is either the "data" array itself or a "data" array nested inside it
                val topics: List<TopicBean> = try {
                    when {
                        elJson.isJsonArray -> Gson().fromJson<List<TopicBean>>(elJson, object : TypeToken<List<TopicBean>>() {}.type)!!
                        elJson.isJsonObject -> {
                            val dataArray = elJson.asJsonObject.get("data")
                            if (dataArray?.isJsonArray==true){
                                Gson().fromJson<List<TopicBean>>(dataArray, object : TypeToken<List<TopicBean>>() {}.type)!!
                            }else emptyList()
                        }
                        else -> emptyList()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    emptyList()
                }
                Logger2.log("======loadIndexTemplateData=====${it.name}===${topics.size}==$it")
                if (topics.isNotEmpty()) {
                    val topicShowRuleList = loadShowRuleTopics(it.data?.attach, topics, zbId)
                    Logger2.log("======loadIndexTemplateData==topicShowRuleList=222==${it.data?.title}====$topicShowRuleList")
                    // Copying keeps the entry's other data fields; a fresh DataBean is used only
                    // when it had none.
                    val dataBean=it.data?.copy(
                        topicList = topics
                    )?:DataBean(
                        topicList = topics
                    )
                    dataBean.topicShowRuleList = topicShowRuleList
                    // Replacing by index is not a structural change, so iterating the same list
                    // stays valid.
                    list[index] =it.copy(data = dataBean)
                    Logger2.log("======loadIndexTemplateData==222===${it.name}===${topicShowRuleList.size}==$dataBean")
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
