/*
 * Writes a nullable String under a string key, where null deletes the entry instead of storing it.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal class PutStringEdit(
    private val value: String?, private val key: String
) : suspend (MutablePreferences) -> Unit {
    /**
     * Since run returns Unit after the assignment, the elvis branch runs only when value is null.
     */
    override suspend fun invoke(edit: MutablePreferences) {
        value?.run {
            edit[stringPreferencesKey(key)] = this
        } ?: edit.remove(stringPreferencesKey(key))
    }
}
