package com.norvovia.bean

/**
 * The viewer in a live room (get_user_info): whether they follow the room, and their role
 * ("1" and "2" manage the room).
 */
data class NativeUserInfoBean @JvmOverloads constructor(
    val isFocus: Boolean? = null,
    val roleId: String? = null,
)
