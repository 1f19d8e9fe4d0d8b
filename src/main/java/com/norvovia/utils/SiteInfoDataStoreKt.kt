@file:JvmName("SiteInfoDataStoreKt")

package com.norvovia.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The name is the on-disk preferences file, so only one DataStore may own it per process.
 */
private val Context.siteInfoDataStore: DataStore<Preferences> by preferencesDataStore(name = "site_info_prefs")
