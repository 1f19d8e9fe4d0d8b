/*
 * Deletes several entries by name, so one edit call applies all the removals together.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * 移除几个键的值
 */
internal class RemoveAllEdit(private val keys: Array<out String>) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(edit: MutablePreferences) {
        // Preferences keys match by name, so entries of any type are cleared; absent names and an
        // empty array change nothing.
        keys.forEach {
            edit.remove(stringPreferencesKey(it))
        }
    }
}
