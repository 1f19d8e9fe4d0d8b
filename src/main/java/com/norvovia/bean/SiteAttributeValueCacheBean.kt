/*
 * Wraps one optional attrval string, which stays null when no argument is passed.
 */
package com.norvovia.bean

data class SiteAttributeValueCacheBean @JvmOverloads constructor(
    val attrval: String? = null
)
