package com.norvovia.viewmodel

import app.net.request.HomeManager
import app.live.ui.contentGson
import app.live.ui.LiveInfoUiState
import app.liveroom.notify.Logger2
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.AttrValBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.bean.TempJsonBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.DataStoreUtils
import com.norvovia.utils.SiteInfoDataStore
import com.google.gson.Gson as f
import com.google.gson.JsonParser as q_2
import java.util.HashMap

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {

    suspend fun loadThemeColor(): String? {
        val currentThemeColor = uiState.value.themeColor
        return try {
            val response = fetchSiteAttributes()
            if (!response.isSuccess) return null
            val themeColor = parseThemeColor(response.dataBean?.attrval) ?: return null
            // Null means nothing to apply. The colour is saved only when it differs from the
            // current UI state.
            if (themeColor == currentThemeColor) return null
            SiteInfoDataStore.saveThemeColor(themeColor)
            themeColor
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun loadShowRuleTopics(zbId: String?, topicList: List<TopicBean>, pageType: String?): List<String> {
        if (zbId.isNullOrBlank() || topicList.isEmpty()) return emptyList()
        val showRule = try {
            val json = q_2.parseString(zbId)
            json?.asJsonObject
                ?.get("showRule")
                ?.takeIf { !it.isJsonNull }
                ?.asInt
                ?: 0
        } catch (e: Exception) {
            0
        }
        Logger2.log("============showRule===$showRule")
        // Only rule values 1 and 2 yield topics. A missing value, a read failure or any other
        // number gives an empty list.
        return if (showRule == 1 || showRule == 2) {
            if (showRule == 1) {
                resolveShowRuleOneTopics(topicList, pageType)
            } else {
                resolveShowRuleTwoTopics(topicList, pageType)
            }
        } else {
            emptyList()
        }
    }

    suspend fun loadStoreProtectionAndFollow(
        tempList: MutableList<TempJsonBean>,
        forceRefresh: Boolean,
    ): Pair<Boolean, FollowInfoBean?> {
        val exists50 = tempList.any { it.type == "50" }
        val zbid = getZbId()
        val map = hashMapOf("zbId" to zbid)
        var isUserAgentStore = false
        try {
            val resp = HomeManager.getStoreSetting(map)
            if (resp.isSuccess) {
                isUserAgentStore = resp.dataBean?.storeIsProtected == true
                // Insert the type "50" entry at the front only when the store is protected and the
                // list lacks one, so repeated calls never duplicate it. This mutates the caller's
                // list.
                if (isUserAgentStore && !exists50) {
                    tempList.add(0, TempJsonBean(type = "50"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadUserAgentStore getStoreSetting error: $e")
        }
        // Follow info is still loaded when the store-setting request throws or fails.
        val followInfoData = loadFollowInfo(forceRefresh)
        // Persisted even when the store-setting call fails, so a failure stores false rather than
        // keeping an earlier true.
        DataStoreUtils.putBoolean("home_store_is_protected", isUserAgentStore)
        return isUserAgentStore to followInfoData
    }

    suspend fun loadUserInfo(): NativeUserInfoBean? {
        return try {
            val map = HashMap<String, String>()
            map["liveId"] = getZbId()
            map["fromType"] = "index"
            val resp = HomeManager.getUserInfo(map)
            if (resp.isSuccess) resp.dataBean else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun loadVersionName(): String? {
        val currentVersionName = uiState.value.versionName
        return try {
            val resp = fetchSiteInfo()
            if (!resp.isSuccess) return null
            val versionName = resp.dataBean?.versionName
            // A blank or unchanged version name returns null and is not persisted.
            if (versionName.isNullOrBlank() || versionName == currentVersionName) return null
            DataStoreUtils.putString("home_version_name", versionName)
            versionName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun parseTempJson(jsonString: String?): List<TempJsonBean> {
        return try {
            val type = object : TypeToken<List<TempJsonBean>>() {}.type
            // A null result or malformed JSON both give an empty list, never null.
            contentGson.fromJson<List<TempJsonBean>?>(jsonString, type) ?: emptyList()
        } catch (e: Exception) {
            Logger2.log("======parseTempJson===e===$e")
            e.printStackTrace()
            emptyList()
        }
    }

    fun parseThemeColor(attrval: String?): String? {
        return try {
            f().fromJson(attrval, AttrValBean::class.java)
                ?.color
                ?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
