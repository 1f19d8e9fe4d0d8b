package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineCustomerServiceSectionUiModel(
    val key: String,
    val title: String,
) : MinePageSectionUiModel {
    /** The section's [key]; MinePageSectionUiModel is a Java interface, so its id is this getter. */
    override fun getId(): String = key
}
