package com.norvovia.bean

/**
 * One module of the in-use home template (an element of InuseTemplateBean.tempJson). type names
 * the module kind, e.g. "13" topics, "16" products, "50" protected-store banner.
 */
data class TempJsonBean @JvmOverloads constructor(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val guid: String? = null,
    val data: DataBean? = null,
)
