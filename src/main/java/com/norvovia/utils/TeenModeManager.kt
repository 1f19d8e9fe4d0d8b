/*
 * Stores the teen-mode password and on/off flag in SpUtils under fixed keys. Topic hiding follows
 * the enabled flag directly, and verifyPassword compares the input with the stored text by exact
 * string equality.
 */
package com.norvovia.utils

import app.melrarix.SpUtils

object TeenModeManager {

    private const val KEY_PASSWORD = "TeenModePassword"
    private const val KEY_IS_ENABLED = "is_enabled"

    fun getPassword(): String {
        return SpUtils.getString(KEY_PASSWORD, "")
    }

    fun setPassword(password: String) {
        SpUtils.putString(KEY_PASSWORD, password)
    }

    fun isTeenModeEnabled(): Boolean {
        return SpUtils.getBoolean(KEY_IS_ENABLED,false)
    }
    /**
     * 话题是否隐藏（青少年模式下隐藏）
     */
    fun isTopicHidden(): Boolean {
        return isTeenModeEnabled()
    }

    fun setTeenModeEnabled(enabled: Boolean) {
        SpUtils.putBoolean(KEY_IS_ENABLED, enabled)
    }

    fun verifyPassword(inputPassword: String): Boolean {
        val saved = SpUtils.getString(KEY_PASSWORD, "")
        return saved == inputPassword
    }
}
