/*
 * Compose-stable UI model of an after-sale city entry; every field defaults to empty, so rendering
 * needs no null checks.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineAfterSaleCityUiModel(
        val cityName: String = "",
        val provinceName: String = "",
        val districtName: String = "",
        val phoneList: List<String> = emptyList(),
        val workTime: String = "",
)
