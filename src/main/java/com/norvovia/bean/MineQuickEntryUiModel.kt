package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * One quick entry under the user header (bought, coupons, points, account, bank card). [icon] is
 * an icon-font name; [badge] is the count shown on it, null for none.
 */
@Immutable
data class MineQuickEntryUiModel(
    val key: String,
    val title: String,
    val icon: String,
    val badge: String? = null,
    val destination: MineDestination,
)
