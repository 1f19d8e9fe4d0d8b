package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * id satisfies MinePageSectionUiModel; equality compares id, title and destination together.
 */
@Immutable
data class MineOrderAuthSectionUiModel(
    override val id: String,
    val title: String,
    val destination: MineDestination,
) : MinePageSectionUiModel
