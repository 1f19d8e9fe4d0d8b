package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * key is the MinePageSectionUiModel id; equality compares key, title and destination together.
 */
@Immutable
data class MineOrderAuthSectionUiModel(
    val key: String,
    val title: String,
    val destination: MineDestination,
) : MinePageSectionUiModel {
    /** The section's [key]; MinePageSectionUiModel is a Java interface, so its id is this getter. */
    override fun getId(): String = key
}
