package com.norvovia.bean

/**
 * The bound store of FollowInfoBean. Callers fall back to the follow fields when these are blank.
 */
data class StoreInfoBean @JvmOverloads constructor(
    val title: String? = null,
    val address: String? = null,
    val telephone: String? = null,
)
