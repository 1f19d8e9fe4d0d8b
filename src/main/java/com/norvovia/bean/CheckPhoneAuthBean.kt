/*
 * Pairs a nullable response code with an optional nested phone payload object.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class CheckPhoneAuthBean @JvmOverloads constructor(
    val code: String? = null,
    val dataObj: CheckPhoneAuthDataBean? = null
)
