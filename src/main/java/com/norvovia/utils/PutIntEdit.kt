/*
 * Wraps one Int as a DataStore edit transform that writes it under an int key.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey

internal class PutIntEdit(
    private val key: String, private val value: Int
) : suspend (MutablePreferences) -> Unit {
    /**
     * Replaces any earlier value stored under that name.
     */
    override suspend fun invoke(edit: MutablePreferences) {
        edit[intPreferencesKey(key)] = value
    }
}
