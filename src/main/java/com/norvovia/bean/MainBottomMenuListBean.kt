/*
 * Wraps the optional list of remote bottom-menu entries, which defaults to null.
 */
package com.norvovia.bean

import kotlin.jvm.JvmOverloads

data class MainBottomMenuListBean @JvmOverloads constructor(
        val menus: List<RemoteMainBottomMenu>? = null,
)
