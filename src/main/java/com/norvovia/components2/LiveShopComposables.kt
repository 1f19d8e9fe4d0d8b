package com.norvovia.components2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norvovia.components.CardComponentRenderer

/**
 * LiveShop 组件 Compose 示例
 */
object LiveShopComposables {

    // ========== LiveShopItem1 ==========
    val liveShopItem1Content: @Composable () -> Unit = {
        CardComponentRenderer.renderCard(
            bean = CardComponentRenderer.createBean(1),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ========== LiveShopItem2 ==========
    val liveShopItem2Content: @Composable () -> Unit = {
        CardComponentRenderer.renderCard(
            bean = CardComponentRenderer.createBean(2),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ========== LiveShopItem3 ==========
    val liveShopItem3Content: @Composable () -> Unit = {
        CardComponentRenderer.renderCard(
            bean = CardComponentRenderer.createBean(3),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ========== LiveShopItem4 ==========
    val liveShopItem4Content: @Composable () -> Unit = {
        CardComponentRenderer.renderCard(
            bean = CardComponentRenderer.createBean(4),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ========== LiveShopItem5 ==========
    val liveShopItem5Content: @Composable () -> Unit = {
        CardComponentRenderer.renderCard(
            bean = CardComponentRenderer.createBean(5),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ========== 带点击回调的示例 ==========
    val liveShopItemWithClickContent: @Composable () -> Unit = {
        val bean = CardComponentRenderer.createDefaultBean(2, 2, 1)
        
        CardComponentRenderer.renderCard(
            bean = bean,
            basicUrl = "https://example.com",
            vid = "1284407046",
            onItemClick = {},
            modifier = Modifier.fillMaxWidth()
        )
    }
}
