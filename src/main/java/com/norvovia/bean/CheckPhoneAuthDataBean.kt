/*
 * Carries one nullable phone string, nested as CheckPhoneAuthBean's dataObj.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class CheckPhoneAuthDataBean @JvmOverloads constructor(
    val phone: String? = null
)
