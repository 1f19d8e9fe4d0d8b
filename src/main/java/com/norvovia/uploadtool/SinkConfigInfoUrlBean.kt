/*
 * Holds a sink URL with its checksum and expiry, and reports it as expired once server time plus
 * local seconds elapsed comes within a minute of expiry.
 */
package com.norvovia.uploadtool

import androidx.compose.runtime.internal.StabilityInferred
import java.util.Date

@StabilityInferred(parameters = 1)
data class SinkConfigInfoUrlBean(
    val now: Long? = null,
    val ywSinkMd5: String? = null,
    val ywSinkExpires: Long? = null,
    val ywSinkUrl: String? = null,
    private val createTime: Long = Date().time,
) {
    fun isExpired(): Boolean {
        val now = (Date().time - this.createTime) / 1000
        // Example: now=1000, 30 seconds elapsed, expires=1080 gives 30+60+1000=1090 > 1080, so
        // expired. A null now or expiry counts as 0.
        return now + 60 + (this.now ?: 0) > (this.ywSinkExpires ?: 0)
    }
}
