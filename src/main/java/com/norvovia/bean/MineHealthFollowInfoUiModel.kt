/*
 * Display state for the agent, phone and store rows; every show flag defaults to false and every
 * text to empty.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineHealthFollowInfoUiModel(
    val showAgentInfo: Boolean = false,
    val agentText: String = "",
    val showAgentPhone: Boolean = false,
    val agentPhoneText: String = "",
    val showStoreInfo: Boolean = false,
    val storeText: String = "",
    val storeAddress: String = "",
)
