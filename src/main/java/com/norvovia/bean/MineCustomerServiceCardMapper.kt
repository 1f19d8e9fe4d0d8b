package com.norvovia.bean

/**
 * Builds the customer-service card from the agent's own card or, when that has no phone, from the
 * live room's private-domain ("consult") setting.
 */
object MineCustomerServiceCardMapper {

    fun fromAgentCard(bean: AgentCardResponseBean): MineCustomerServiceCardUiModel {
        val qrCodeUrl = bean.qrCodeUrl.orEmpty()
        return MineCustomerServiceCardUiModel(
            cardType = bean.cardType ?: 0,
            avatar = bean.avatar.orEmpty(),
            wxNo = bean.wxNo.orEmpty(),
            qrCodeUrl = qrCodeUrl,
            name = bean.nickName.orEmpty(),
            mobile = bean.mobile.orEmpty(),
            isQr = qrCodeUrl.isNotBlank(),
        )
    }

    fun fromPrivateDomain(bean: PrivateDomainTrafficSettingBean): MineCustomerServiceCardUiModel {
        val card = bean.agentCardInfo
        val qrCodeUrl = bean.qrCodeUrl.orEmpty()
        return MineCustomerServiceCardUiModel(
            cardType = card?.cardType ?: 0,
            avatar = bean.imgUrl.orEmpty(),
            wxNo = card?.wxNo.orEmpty(),
            qrCodeUrl = qrCodeUrl,
            name = bean.agentName.orEmpty().ifBlank { card?.nickName.orEmpty() },
            // The agent card's phone first, then the setting's own phone, then its remark phone.
            mobile = card?.mobile.orEmpty().ifBlank { bean.phone.orEmpty() }.ifBlank { bean.remarkPhone.orEmpty() },
            isQr = qrCodeUrl.isNotBlank(),
        )
    }
}
