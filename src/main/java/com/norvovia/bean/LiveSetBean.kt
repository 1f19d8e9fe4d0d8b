package com.norvovia.bean

/**
 * Live settings inside SiteInfoModuleBean. enableGray "1" shows the home page in grey.
 */
data class LiveSetBean @JvmOverloads constructor(
    val enableGray: String? = null,
)
