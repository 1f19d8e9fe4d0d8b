package com.norvovia.bean

/**
 * Attributes of a matched link. isDifferentZb "1" means the link belongs to another live room,
 * named zbName.
 */
data class LinkAttrBean @JvmOverloads constructor(
    val isDifferentZb: String? = null,
    val zbName: String? = null,
)
