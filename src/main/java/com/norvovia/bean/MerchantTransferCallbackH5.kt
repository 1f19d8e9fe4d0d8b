/*
 * Holds the fields of a merchant transfer callback from an H5 page; every field is nullable.
 */
package com.norvovia.bean

data class MerchantTransferCallbackH5(
    val extMsg: ExtMsgBean? = null,
    val openld: String? = null,
    val businessType: String? = null,
    val errCode: Int? = null,
)
