/*
 * Wraps one Long as a DataStore edit transform that writes it under a long key.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey

internal class PutLongEdit(
    private val key: String, private val value: Long
) : suspend (MutablePreferences) -> Unit {
    /**
     * Replaces any earlier value stored under that name.
     */
    override suspend fun invoke(edit: MutablePreferences) {
        edit[longPreferencesKey(key)] = value
    }
}
