package com.norvovia.bean

/**
 * Site module info of a live room (get_siteinfomodule_data). roleId "1" and "2" are the room's
 * managers.
 */
data class SiteInfoModuleBean @JvmOverloads constructor(
    val name: String? = null,
    val httpsDomainUrl: String? = null,
    val roleId: String? = null,
    val liveSet: LiveSetBean? = null,
)
