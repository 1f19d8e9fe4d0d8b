package com.norvovia.viewmodel

/**
 * Thin wrapper that passes its arguments unchanged to NativeMineViewModel.fetchUserInfoExtras.
 */
internal suspend fun loadUserInfoExtras(
    viewModel: NativeMineViewModel,
    appId: String,
    merId: String
): NativeMineViewModel.UserInfoExtras = viewModel.fetchUserInfoExtras(appId, merId)
