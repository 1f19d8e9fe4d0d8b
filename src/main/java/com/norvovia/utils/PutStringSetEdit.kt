/*
 * Writes a nullable set of strings under a string-set key; null deletes the entry, while an empty
 * set is stored as empty.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringSetPreferencesKey

internal class PutStringSetEdit(
    private val value: Set<String>?, private val key: String
) : suspend (MutablePreferences) -> Unit {
    /**
     * Constructor order is value, then key, unlike the numeric edits.
     */
    override suspend fun invoke(edit: MutablePreferences) {
        value?.run {
            edit[stringSetPreferencesKey(key)] = this
        } ?: edit.remove(stringSetPreferencesKey(key))
    }
}
