package com.norvovia.viewmodel

import com.norvovia.viewmodel.MinePageMapper.MenuConfig

/**
 * Thin wrapper that passes its arguments unchanged to NativeMineViewModel.fetchSupplementalData.
 */
internal suspend fun loadSupplementalData(
    viewModel: NativeMineViewModel,
    appId: String,
    userInfo: MenuConfig
): NativeMineViewModel.SupplementalData = viewModel.fetchSupplementalData(appId, userInfo)
