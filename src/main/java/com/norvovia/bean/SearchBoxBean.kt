/*
 * Nullable search-box flags plus placeholder text; @JvmOverloads gives Java callers shorter
 * constructors.
 */
package com.norvovia.bean

import kotlin.jvm.JvmOverloads

data class SearchBoxBean @JvmOverloads constructor(
    val shop: Boolean? = null,
    val topic: Boolean? = null,
    val video: Boolean? = null,
    val channel: Boolean? = null,
    val courses: Boolean? = null,
    val placeholderText: String? = null
)
