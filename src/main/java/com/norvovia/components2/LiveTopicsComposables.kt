package com.norvovia.components2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norvovia.components.ProductComponentRenderer

/**
 * LiveTopics 组件 Compose 示例
 */
object LiveTopicsComposables {

    // ========== LiveTopicsItem1 ==========
    val liveTopicsItem1Content: @Composable () -> Unit = {
        ProductComponentRenderer.renderTopic(
            bean = ProductComponentRenderer.createTopicBean(1),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ========== LiveTopicsItem2 ==========
    val liveTopicsItem2Content: @Composable () -> Unit = {
        ProductComponentRenderer.renderTopic(
            bean = ProductComponentRenderer.createTopicBean(2),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ========== LiveTopicsItem4 ==========
    val liveTopicsItem4Content: @Composable () -> Unit = {
        ProductComponentRenderer.renderTopic(
            bean = ProductComponentRenderer.createTopicBean(4),
            basicUrl = "https://example.com",
            vid = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }
}
