/*
 * Wraps a page of pay records as nullable rows, null by default.
 */
package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class MineMemberPayRecordPageBean
    @JvmOverloads
    constructor(
        val rows: List<MineMemberPayRecordBean>? = null,
    )
