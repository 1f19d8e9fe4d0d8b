/*
 * Message center switches, overall and for custom and site messages; each defaults to enabled.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineMessageCenterUiModel(
    val enable: Boolean = true,
    val customMsgEnabled: Boolean = true,
    val siteMsgEnabled: Boolean = true,
)
