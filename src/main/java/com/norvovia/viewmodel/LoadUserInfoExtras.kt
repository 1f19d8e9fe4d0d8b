package com.norvovia.viewmodel

/**
 * Thin wrapper that passes its arguments unchanged to NativeMineViewModel.resumeUserInfoExtras.
 */
internal suspend fun loadUserInfoExtras(
    viewModel: NativeMineViewModel,
    appId: String,
    merId: String
): NativeMineViewModel.CouponList = NativeMineViewModel.resumeUserInfoExtras(viewModel, appId, merId)
