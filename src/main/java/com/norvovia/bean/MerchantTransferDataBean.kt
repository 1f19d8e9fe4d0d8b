/*
 * Holds the merchant transfer parameters appId, mchId and package, all nullable; package needs
 * backticks because it is a Kotlin keyword.
 */
package com.norvovia.bean

data class MerchantTransferDataBean(
    val appId: String? = null,
    val mchId: String? = null,
    val `package`: String? = null,
) {
    override fun toString(): String {
        return "MerchantTransferDataBean(appId=$appId, mchId=$mchId, package=${`package`})"
    }
}
