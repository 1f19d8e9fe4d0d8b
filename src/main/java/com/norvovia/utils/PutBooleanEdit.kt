/*
 * Wraps one Boolean as a DataStore edit transform that writes it under a boolean key.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class PutBooleanEdit(
    private val key: String, private val value: Boolean
) : suspend (MutablePreferences) -> Unit {
    /**
     * Replaces any earlier value stored under that name.
     */
    override suspend fun invoke(edit: MutablePreferences) {
        edit[booleanPreferencesKey(key)] = value
    }
}
