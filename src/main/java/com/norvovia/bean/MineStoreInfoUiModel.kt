package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * The store the user is bound to; empty texts mean unknown.
 */
@Immutable
data class MineStoreInfoUiModel(
    val name: String = "",
    val address: String = "",
    val phone: String = "",
)
