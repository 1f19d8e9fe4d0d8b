package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * The agent-centre section of the Mine page (menu type 10) and the page it opens.
 */
@Immutable
data class MineAgentCenterSectionUiModel(
    val key: String,
    val title: String,
    val destination: MineDestination,
) : MinePageSectionUiModel {
    /** The section's [key]; MinePageSectionUiModel is a Java interface, so its id is this getter. */
    override fun getId(): String = key
}
