/*
 * Deletes one entry by name inside a DataStore edit.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * 移除某个键的值
 */
internal class RemoveEdit(private val key: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(edit: MutablePreferences) {
        // Removal matches by name, so a value of any type is cleared; a missing name is ignored.
        edit.remove(stringPreferencesKey(key))
    }
}
