/*
 * Renders the agent-card popup's two card components with fixed sample data and no-op click
 * handlers, so each can be shown on its own. Each composable function builds one data object and
 * passes it straight to a component, and each private lambda only wraps one of those functions as
 * a composable value. No state is shared, so the calls can run in any order.
 */
package com.norvovia.components2

import androidx.compose.runtime.Composable
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.PrivateDomainTrafficSettingBean

private object AgentCardPopupSingletons {

    private val cardWithDefaultsLambda = @Composable {
        DefaultCardPreview()
    }

    @Composable
    fun DefaultCardPreview() {
        // Only name, mobile and isQr are given, so every other field of the model takes its
        // declared default.
        AgentCardPopupComponents.ServiceCard(
            card = MineCustomerServiceCardUiModel(
                name = "xxx",
                mobile = "123456789",
                isQr = true
            ),
            onClick = {}
        )
    }

    private val agentDetailLambda = @Composable {
        AgentDetailPreview()
    }

    @Composable
    fun AgentDetailPreview() {
        // AgentCardDetail takes three positional arguments before the named mobile, so their order
        // must match its constructor.
        AgentCardPopupComponents.AgentDetailCard(
            PrivateDomainTrafficSettingBean(
                webViewUrl = "https://images.example/upload/image/png/sample.png",
                agentCardInfo = PrivateDomainTrafficSettingBean.AgentCardDetail(
                    2,
                    "sampleuser",
                    "sampleuser2000",
                    mobile = "13800000000"
                ),
                agentName = "王小明"
            ),
            onClick = {}
        )
    }

    private val serviceCardLambda = @Composable {
        ServiceCardPreview()
    }

    @Composable
    fun ServiceCardPreview() {
        // Unlike DefaultCardPreview, this sample also sets four leading positional fields (1 and
        // three empty strings).
        AgentCardPopupComponents.ServiceCard(
            card = MineCustomerServiceCardUiModel(
                1,
                "",
                "",
                "",
                name = "王小明",
                mobile = "13800000000",
                isQr = true
            ),
            onClick = {}
        )
    }
}
