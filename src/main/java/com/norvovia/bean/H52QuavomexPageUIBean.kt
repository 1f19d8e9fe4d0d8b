package com.norvovia.bean

/**
 * Parameters of the H5 call toQuavomexUIPage, copied into the task centre's extras when set.
 */
data class H52QuavomexPageUIBean @JvmOverloads constructor(
    val fromSourceCode: String? = null,
    val bizCode: String? = null,
    val taskScore: String? = null,
    val taskType: String? = null,
    val actId: String? = null,
)
