/*
 * One pay record held as display strings, each defaulting to empty.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineMemberRecordUiModel(
    val payTime: String = "",
    val payAmountText: String = "",
    val payModeText: String = "",
    val orderId: String = "",
)
