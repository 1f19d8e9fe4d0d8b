package com.vellevik.lib_base.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Base of the screens' view models. showLoading and hideLoading ask the hosting BaseActivity to
 * show or hide its loading indicator.
 */
open class BaseViewModel : ViewModel() {
    private val loading = MutableStateFlow<String?>(null)

    /** The loading text while the indicator should show, null while it should not. */
    val loadingFlow: StateFlow<String?> = loading.asStateFlow()

    fun showLoading(message: String = "") {
        loading.value = message
    }

    fun hideLoading() {
        loading.value = null
    }
}
