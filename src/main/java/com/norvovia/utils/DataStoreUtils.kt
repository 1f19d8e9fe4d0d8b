package com.norvovia.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import appcontext.AppContextHolder
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

// Context 作用域扩展
private val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_prefs")

/**
 * Suspend key/value store over the "app_prefs" DataStore. Writes go through the Put*Edit blocks;
 * objects are kept as Gson JSON text.
 */
internal object DataStoreUtils {
    val gson: Gson = Gson()

    private val dataStore: DataStore<Preferences>
        get() = AppContextHolder.getContext().appDataStore

    suspend fun putBoolean(key: String, value: Boolean) {
        dataStore.edit(PutBooleanEdit(key, value))
    }

    suspend fun putString(key: String, value: String?) {
        dataStore.edit(PutStringEdit(value, key))
    }

    /** Stores value as Gson JSON text; a null value removes the key. */
    suspend fun putObject(key: String, value: Any?) {
        dataStore.edit(PutObjectEdit(value, key))
    }

    suspend fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        dataStore.data.first()[booleanPreferencesKey(key)] ?: defaultValue

    /** Null when nothing is stored under key. */
    suspend fun getString(key: String): String? =
        dataStore.data.first()[stringPreferencesKey(key)]

    /** Null when nothing is stored under key or the stored text does not parse as clazz. */
    suspend fun <T> getObject(key: String, clazz: Class<T>): T? {
        val json = getString(key) ?: return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
