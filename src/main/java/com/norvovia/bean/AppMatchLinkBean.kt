package com.norvovia.bean

/**
 * What VNLive/AppMatchLink recognised in a scanned or pasted link. linkType "0".."6" picks the
 * action; ruleType "1" marks links bound by a rule. link is a var so a test link can be set on an
 * empty bean.
 */
data class AppMatchLinkBean @JvmOverloads constructor(
    val linkType: String? = null,
    var link: String? = null,
    val zbId: String? = null,
    val paramGroup: String? = null,
    val paramValue: String? = null,
    val ruleType: String? = null,
    val linkAttr: LinkAttrBean? = null,
)
