/*
 * One Mine menu entry: id, type code, title, optional resource ids, badge text and destination.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineMenuItemUiModel(
    val id: String,
    val type: Int,
    val title: String,
    val iconRes: Int? = null,
    val lineTopRes: Int? = null,
    val badge: String = "",
    val destination: MineDestination,
)
