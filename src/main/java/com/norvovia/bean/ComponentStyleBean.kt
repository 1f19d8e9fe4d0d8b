package com.norvovia.bean

/**
 * Style of a decoration component; paddingW is the side padding in dp.
 */
data class ComponentStyleBean @JvmOverloads constructor(
    val paddingW: Int? = null,
)
