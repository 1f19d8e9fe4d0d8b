package com.norvovia.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Context 作用域扩展
private val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_prefs")
