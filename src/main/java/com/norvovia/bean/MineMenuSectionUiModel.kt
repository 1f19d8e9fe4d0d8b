package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineMenuSectionUiModel(
    val key: String,
    val title: String,
    val layout: MineMenuLayout,
    val items: List<MineMenuItemUiModel>,
) : MinePageSectionUiModel {
    /** The section's [key]; MinePageSectionUiModel is a Java interface, so its id is this getter. */
    override fun getId(): String = key
}
