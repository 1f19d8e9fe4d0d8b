package com.norvovia.bean

/**
 * Agent binding rules: forceBind 1 makes the bind dialog impossible to close, crossLiveRoom 1
 * allows binding across live rooms.
 */
data class BindRuleSetBean @JvmOverloads constructor(
    val forceBind: Int? = null,
    val crossLiveRoom: Int? = null,
)
