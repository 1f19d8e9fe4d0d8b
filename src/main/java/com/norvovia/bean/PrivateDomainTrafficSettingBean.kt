package com.norvovia.bean

/**
 * Private-domain traffic setting (drainage/detail). qrCodeType "jump_link" opens qrCodeUrl,
 * "real_time_customer_service" opens the chat, "agent_card" shows the agent card, and anything
 * else shows the traffic popup built from the remaining fields.
 */
data class PrivateDomainTrafficSettingBean @JvmOverloads constructor(
    val qrCodeType: String? = null,
    val qrCodeUrl: String? = null,
    val jumpType: Int? = null,
    val phone: String? = null,
    val imgUrl: String? = null,
    val firstText: String? = null,
    val secondText: String? = null,
    val popupImgText: String? = null,
    val remarkPhone: String? = null,
    val webViewUrl: String? = null,
    val agentName: String? = null,
    val agentCardInfo: AgentCardDetail? = null,
) {
    /**
     * The agent's card shown for qrCodeType "agent_card".
     */
    data class AgentCardDetail @JvmOverloads constructor(
        val cardType: Int? = null,
        val nickName: String? = null,
        val wxNo: String? = null,
        val mobile: String? = null,
    )
}
