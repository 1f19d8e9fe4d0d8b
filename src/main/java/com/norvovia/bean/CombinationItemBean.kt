package com.norvovia.bean

/**
 * An item configured on a combination card: its id, a cover that overrides the topic's own, and
 * its kind (types "5" follows agent visibility).
 */
data class CombinationItemBean @JvmOverloads constructor(
    val id: String? = null,
    val newCover: String? = null,
    val types: String? = null,
)
