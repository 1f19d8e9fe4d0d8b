/*
 * Wraps one Float as a DataStore edit transform that writes it under a float key.
 */
package com.norvovia.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.floatPreferencesKey

internal class PutFloatEdit(
    private val key: String, private val value: Float
) : suspend (MutablePreferences) -> Unit {
    /**
     * Replaces any earlier value stored under that name.
     */
    override suspend fun invoke(edit: MutablePreferences) {
        edit[floatPreferencesKey(key)] = value
    }
}
