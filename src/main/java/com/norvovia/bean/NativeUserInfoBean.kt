package com.norvovia.bean

import com.google.gson.JsonElement

/**
 * The viewer in a live room (get_user_info): whether they follow the room, their role ("1" and
 * "2" manage the room) and the Mine page's menu configuration (`settings`, a JSON array or its text).
 */
data class NativeUserInfoBean @JvmOverloads constructor(
    val isFocus: Boolean? = null,
    val roleId: String? = null,
    val settings: JsonElement? = null,
)
