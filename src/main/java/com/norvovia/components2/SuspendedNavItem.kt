/*
 * One navigation entry: a required title plus optional fields that default to null.
 */
package com.norvovia.components2

data class SuspendedNavItem(
    val title: String,
    val link: String? = null,
    val linkType: Int? = null,
    val iconUrl: String? = null,
    val iconName: String? = null,
    val appUsername: String? = null
)
