package com.norvovia.bean

/**
 * The app upgrade check result (upgrade_version): the latest version of the package.
 */
data class UpdateVersionEntity @JvmOverloads constructor(
    val versionName: String? = null,
)
