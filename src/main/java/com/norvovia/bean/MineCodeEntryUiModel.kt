package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * One code entry under the user header (delivery code, coupon code). [icon] is an icon-font name.
 */
@Immutable
data class MineCodeEntryUiModel(
    val key: String,
    val title: String,
    val icon: String,
    val destination: MineDestination,
)
