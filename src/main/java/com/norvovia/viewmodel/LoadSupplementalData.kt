package com.norvovia.viewmodel

/**
 * Thin wrapper that passes its arguments unchanged to NativeMineViewModel.resumeSupplementalData.
 */
internal suspend fun loadSupplementalData(
    viewModel: NativeMineViewModel,
    appId: String,
    userInfo: MineData.UserInfo
): NativeMineViewModel.ProfileResult = NativeMineViewModel.resumeSupplementalData(viewModel, appId, userInfo)
