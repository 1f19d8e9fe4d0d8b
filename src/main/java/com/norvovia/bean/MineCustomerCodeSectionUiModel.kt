package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * The customer-code section of the Mine page (menu type 6 outside the header).
 */
@Immutable
data class MineCustomerCodeSectionUiModel(
    val key: String,
    val title: String,
) : MinePageSectionUiModel {
    /** The section's [key]; MinePageSectionUiModel is a Java interface, so its id is this getter. */
    override fun getId(): String = key
}
