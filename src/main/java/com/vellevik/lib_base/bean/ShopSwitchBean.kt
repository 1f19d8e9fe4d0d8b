package com.vellevik.lib_base.bean

/**
 * The mall switch of a live room (VNLive/IsAppMallOpen). A null mallOpen counts as closed for the
 * tab that reads it; the cache falls back to ShopSwitchBean(true). mallUrl is a var so a demo
 * session can clear it.
 */
data class ShopSwitchBean @JvmOverloads constructor(
    val mallOpen: Boolean? = null,
    val id: String? = null,
    val name: String? = null,
    val logoImg: String? = null,
    var mallUrl: String? = null,
)
