package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * The exclusive customer-service card: the follow-up agent's card type, avatar, WeChat id and QR
 * code image, name and phone. [isQr] is true when the card shows a QR code.
 */
@Immutable
data class MineCustomerServiceCardUiModel(
    val cardType: Int = 0,
    val avatar: String = "",
    val wxNo: String = "",
    val qrCodeUrl: String = "",
    val name: String = "",
    val mobile: String = "",
    val isQr: Boolean = false,
) {
    /** The phone shown on the card; blank when the card has none. */
    val displayPhone: String
        get() = mobile.trim()
}
