/*
 * Wraps one optional versionName string; @JvmOverloads also gives Java callers a no-argument
 * constructor.
 */
package com.norvovia.bean

data class SiteInfoBean @JvmOverloads constructor(
    val versionName: String? = null
)
