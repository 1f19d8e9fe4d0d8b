package com.norvovia.viewmodel

import androidx.lifecycle.viewModelScope
import app.live.ui.LiveInfoUiState
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.bean.TempJsonBean
import kotlinx.coroutines.launch

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {
    // State reducers handed to updateState.
    companion object {
        /**
         * Stores its own copy of the list, so later changes to the caller's list do not reach the
         * state. Like every reducer here, it returns a new state and leaves the receiver
         * unchanged.
         */
        private fun LiveInfoUiState.applyFollowInfo(
            list: List<TempJsonBean>,
            mycenterBean: FollowInfoBean,
            isUserReady: Boolean
        ): LiveInfoUiState = copy(
            jsondata = list.toList(),
            mycenterBean = mycenterBean,
            isUserReady = isUserReady
        )

        /**
         * A null template title becomes an empty string. originalZbid is read from the view model
         * at the moment this runs, not passed in.
         */
        private fun LiveInfoUiState.applyTemplate(
            inuseTemplate: InuseTemplateBean,
            jsondata: List<TempJsonBean>,
            viewModel: NativeHomeViewModel,
            autoplay: Int,
            playUrl: String,
            coverUrl: String,
            autoFullscreen: Int
        ): LiveInfoUiState = copy(
            title = inuseTemplate.title ?: "",
            isPlayTypeChange = true,
            isAfterEnter = true,
            isParse = false,
            isExistRealPerson = true,
            inuseTemplate = inuseTemplate,
            jsondata = jsondata,
            originalZbid = viewModel.getZbId(),
            autoplay = autoplay,
            playUrl = playUrl,
            coverUrl = coverUrl,
            autoFullscreen = autoFullscreen
        )

        private fun LiveInfoUiState.applyUserInfo(
            isRequesting: Boolean,
            bean: NativeUserInfoBean
        ): LiveInfoUiState = copy(
            isRequesting = isRequesting,
            userInfo = bean
        )

        /**
         * isDataReady stays true until clearDataReady runs.
         */
        private fun LiveInfoUiState.applyDataBean(
            bean: DataBean
        ): LiveInfoUiState = copy(
            dataBean = bean,
            isDataReady = true
        )

        private fun LiveInfoUiState.applyFollowBean(
            bean: FollowInfoBean
        ): LiveInfoUiState = copy(
            mycenterBean = bean
        )

        private fun LiveInfoUiState.applyRuleBean(
            bean: GeneralizeruleBean
        ): LiveInfoUiState = copy(
            generalizerText = bean
        )

        private fun LiveInfoUiState.clearDataReady(): LiveInfoUiState = copy(
            isDataReady = false
        )

        /**
         * error stays true until clearError runs.
         */
        private fun LiveInfoUiState.applyError(): LiveInfoUiState = copy(
            error = true
        )

        private fun LiveInfoUiState.clearError(): LiveInfoUiState = copy(
            error = false
        )

        private fun LiveInfoUiState.markRefreshing(): LiveInfoUiState = copy(
            isRefreshing = true
        )

        private fun LiveInfoUiState.clearRefreshing(): LiveInfoUiState = copy(
            isRefreshing = false
        )

        private fun LiveInfoUiState.setPendingFlag(): LiveInfoUiState = copy(
            isExistRealPerson = true
        )

        /**
         * Clears isRefreshing in the same step, so this reducer never leaves both refreshing and
         * reloading set.
         */
        private fun LiveInfoUiState.markLoading(): LiveInfoUiState = copy(
            isRefreshing = false,
            isReloading = true
        )

        private fun LiveInfoUiState.finishRefreshing(): LiveInfoUiState = copy(
            isRefreshing = false
        )

        private fun LiveInfoUiState.clearReloading(): LiveInfoUiState = copy(
            isReloading = false
        )

        private fun LiveInfoUiState.finishReloading(): LiveInfoUiState = copy(
            isReloading = false
        )
    }

    init {
        // Launched once per instance. It is cancelled with viewModelScope when the view model is
        // cleared.
        viewModelScope.launch { preloadCacheIfExists() }
    }

}
