/*
 * Models the three popup states. Idle shows nothing, and the other two states each carry the
 * fetched setting that their popup displays.
 */
package app.navigation

import com.norvovia.bean.PrivateDomainTrafficSettingBean

/**
 * 获客设置弹框状态
 */
sealed class PrivateDomainTrafficState {
    object IdleState : PrivateDomainTrafficState()

    data class ShowPrivateDomainTraffic(
        val setting: PrivateDomainTrafficSettingBean
    ) : PrivateDomainTrafficState()

    data class ShowAgentCard(
        val setting: PrivateDomainTrafficSettingBean
    ) : PrivateDomainTrafficState()
}
