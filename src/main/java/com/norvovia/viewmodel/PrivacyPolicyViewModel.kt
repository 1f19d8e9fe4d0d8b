package com.norvovia.viewmodel

import com.vellevik.lib_base.base.BaseViewModel

/**
 * State of the agreement / privacy-policy page, filled by PrivacyPolicyActivity from its intent:
 * the page to load and whether its address is shown.
 */
class PrivacyPolicyViewModel : BaseViewModel() {
    var url: String? = null
    var showUrl: Boolean = true
}
