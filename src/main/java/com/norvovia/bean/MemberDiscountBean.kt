/*
 * Member discount data: an optional discount text and price, marked @Immutable for Compose.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable
import kotlin.jvm.JvmOverloads

@Immutable
data class MemberDiscountBean @JvmOverloads constructor(
        val discount: String? = null,
        val price: Long? = null,
)
