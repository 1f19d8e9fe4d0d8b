package com.norvovia.bean

/**
 * Store setting of a live room (getStoreSetting).
 */
data class StoreSettingBean @JvmOverloads constructor(
    val storeIsProtected: Boolean? = null,
)
