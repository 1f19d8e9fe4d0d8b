/*
 * Holds optional showMode and showFrequency strings, both null when not supplied.
 */
package com.norvovia.bean

data class ShowSetBean @JvmOverloads constructor(
    val showMode: String? = null,
    val showFrequency: String? = null
)
