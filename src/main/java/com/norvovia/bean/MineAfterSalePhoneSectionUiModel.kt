package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * The after-sale phone section of the Mine page (menu type 14): the configured cities with their
 * phones, the phones and working time used when no city matches, and whether the user may pick an
 * area.
 */
@Immutable
data class MineAfterSalePhoneSectionUiModel(
    val key: String,
    val title: String,
    val cityList: List<MineAfterSaleCityUiModel> = emptyList(),
    val defaultPhoneList: List<String> = emptyList(),
    val workTime: String = "",
    val useAreaPicker: Boolean = true,
) : MinePageSectionUiModel {
    /** The section's [key]; MinePageSectionUiModel is a Java interface, so its id is this getter. */
    override fun getId(): String = key
}
