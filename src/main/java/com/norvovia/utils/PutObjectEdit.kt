/*
 * Stores any object as JSON text under a string key, serialized by the shared Gson in
 * DataStoreUtils, or deletes the key for null.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal class PutObjectEdit(
    private val value: Any?, private val key: String
) : suspend (MutablePreferences) -> Unit {
    /**
     * A null value removes the entry rather than writing JSON null; the constructor takes value
     * before key.
     */
    override suspend fun invoke(edit: MutablePreferences) {
        value?.run {
            edit[stringPreferencesKey(key)] = DataStoreUtils.gson.toJson(this)
        } ?: edit.remove(stringPreferencesKey(key))
    }

}
