/*
 * Renders sample states of the user-agent store components with fixed data and no-op callbacks.
 * The states are a store-only follow card, a follow card with full agent details, a follow card
 * with placeholder values, the store action row, and an unbound-store text label. Each composable
 * function builds its own inputs and calls one component, and each private lambda only wraps one
 * function. No state is shared between them.
 */
package com.norvovia.components2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.norvovia.bean.FollowInfoBean

private object UserAgentStoreSingletons {

    private val storeNameLambda = @Composable {
        StoreNamePreview()
    }

    @Composable
    fun StoreNamePreview() {
        // zListId and nickname are null while the store code and name are set, so this shows a
        // store with no agent fields.
        UserAgentStoreComponents.FollowCard(
            item = FollowInfoBean(
                zListId = null,
                stationCode = "10086",
                stationName = "示例旗舰店",
                nickname = null
            ),
            onClick = {}
        )
    }

    private val agentStoreLambda = @Composable {
        AgentStorePreview()
    }

    @Composable
    fun AgentStorePreview() {
        // All arguments are named, so their order does not have to follow the FollowInfoBean
        // constructor, and only this sample sets role.
        UserAgentStoreComponents.FollowCard(
            item = FollowInfoBean(
                stationCode = "10086",
                stationName = "示例旗舰店",
                nickname = "张代理",
                zListId = "AG200001",
                role = "金牌代理"
            ),
            onClick = {}
        )
    }

    private val emptyFollowLambda = @Composable {
        EmptyFollowPreview()
    }

    @Composable
    fun EmptyFollowPreview() {
        // stationName is null as well, and stationCode is the placeholder "0", so every nullable
        // field passed here is null.
        UserAgentStoreComponents.FollowCard(
            item = FollowInfoBean(
                zListId = null,
                stationCode = "0",
                stationName = null,
                nickname = null
            ),
            onClick = {}
        )
    }

    private val storeActionsLambda = @Composable {
        StoreActionsPreview()
    }

    @Composable
    fun StoreActionsPreview() {
        // The callbacks are passed by name, so the order first, third, second still binds each
        // lambda to its own parameter.
        UserAgentStoreComponents.StoreActions(
            onFirst = {},
            onThird = {},
            onSecond = {}
        )
    }

    private val unboundStoreLambda = @Composable {
        UnboundStorePreview()
    }

    @Composable
    fun UnboundStorePreview() {
        // The label takes its style from UserAgentStoreComponents.defaultTextStyle rather than a
        // local style.
        Text(
            text = "暂未绑定门店",
            style = UserAgentStoreComponents.defaultTextStyle()
        )
    }
}
