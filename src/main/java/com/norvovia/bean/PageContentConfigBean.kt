package com.norvovia.bean

/**
 * Texts of the agent bind page.
 */
data class PageContentConfigBean @JvmOverloads constructor(
    val title: String? = null,
    val introGuide: String? = null,
)
