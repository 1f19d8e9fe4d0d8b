package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * The store-binding card of the Mine page: whether the user is bound to a store, and that store.
 */
@Immutable
data class MineStoreBindCardUiModel(
    val hasBindStore: Boolean,
    val store: MineStoreInfoUiModel,
)
