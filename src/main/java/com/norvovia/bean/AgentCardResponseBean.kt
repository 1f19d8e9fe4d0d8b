package com.norvovia.bean

/**
 * The agent's business card (Mine page customer service): card type, name, avatar, WeChat id,
 * phone and QR code image.
 */
data class AgentCardResponseBean @JvmOverloads constructor(
    val cardType: Int? = null,
    val nickName: String? = null,
    val avatar: String? = null,
    val wxNo: String? = null,
    val mobile: String? = null,
    val qrCodeUrl: String? = null,
)
