@file:JvmName("SiteInfoDataStoreKt")

package com.norvovia.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.norvovia.bean.SiteInfoModuleBean
import kotlinx.coroutines.flow.first

/**
 * The name is the on-disk preferences file, so only one DataStore may own it per process.
 */
private val Context.siteInfoDataStore: DataStore<Preferences> by preferencesDataStore(name = "site_info_prefs")

/**
 * The site's cached settings in the "site_info_prefs" DataStore: the site module info (kept as
 * Gson JSON text), the theme colour, and the day on which each agent's bind popup was last shown.
 */
object SiteInfoDataStore {
    private const val KEY_SITE_INFO = "site_info_module"
    private const val KEY_THEME_COLOR = "theme_color"
    private const val KEY_AGENT_BIND_DATE_PREFIX = "agent_bind_show_date_"

    private val gson = com.google.gson.Gson()

    @Volatile
    private var appContext: Context? = null

    /** Keeps the application context; without it the app-wide context holder is used. */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    private val dataStore: DataStore<Preferences>
        get() = (appContext ?: appcontext.AppContextHolder.getContext()).siteInfoDataStore

    private suspend fun read(key: String): String? =
        dataStore.data.first()[stringPreferencesKey(key)]

    private suspend fun write(key: String, value: String?) {
        dataStore.edit { prefs ->
            if (value == null) prefs.remove(stringPreferencesKey(key)) else prefs[stringPreferencesKey(key)] = value
        }
    }

    /** The stored site info; an empty bean when none is stored or the text does not parse. */
    suspend fun getSiteInfo(): SiteInfoModuleBean {
        val json = read(KEY_SITE_INFO) ?: return SiteInfoModuleBean()
        return try {
            gson.fromJson(json, SiteInfoModuleBean::class.java) ?: SiteInfoModuleBean()
        } catch (e: Exception) {
            e.printStackTrace()
            SiteInfoModuleBean()
        }
    }

    suspend fun saveSiteInfo(siteInfo: SiteInfoModuleBean) {
        write(KEY_SITE_INFO, gson.toJson(siteInfo))
    }

    /** The stored theme colour text (e.g. "#3389FF"), null when none is stored. */
    suspend fun getThemeColor(): String? = read(KEY_THEME_COLOR)

    suspend fun saveThemeColor(color: String) {
        write(KEY_THEME_COLOR, color)
    }

    /** The day ("yyyy-MM-dd") the bind popup was last shown for this agent, null if never. */
    suspend fun getAgentBindShowDate(agentId: String): String? = read(KEY_AGENT_BIND_DATE_PREFIX + agentId)

    suspend fun saveAgentBindShowDate(agentId: String, date: String) {
        write(KEY_AGENT_BIND_DATE_PREFIX + agentId, date)
    }
}
