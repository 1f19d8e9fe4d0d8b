package com.norvovia.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.navigation.ComponentNavigator
import com.norvovia.bean.DataBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.TopicBean
import com.norvovia.components2.ModuleTitle
import com.norvovia.components2.ProductCard
import com.norvovia.components2.TopicRow

/**
 * Draws a product module (the shop list of a DataBean) in rows of `showType` columns (2 when
 * unset), and builds sample product modules for the previews.
 */
object CardComponentRenderer {
    /**
     * Each product opens its page under basicUrl, unless onItemClick is given, which then gets
     * the tapped product instead.
     */
    @Composable
    fun renderCard(
        bean: DataBean,
        basicUrl: String?,
        vid: String?,
        onItemClick: ((ShopBean) -> Unit)? = null,
        modifier: Modifier = Modifier,
    ) {
        val context = LocalContext.current
        val columns = (bean.showType ?: 2).coerceIn(1, 3)
        Column(modifier) {
            ModuleTitle(bean, null)
            bean.shopList.orEmpty().chunked(columns).forEach { row ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { shop ->
                        ProductCard(shop, bean, Modifier.weight(1f)) {
                            if (onItemClick != null) onItemClick(shop)
                            else ComponentNavigator.navigateToLiveProduct(context, basicUrl, shop.id)
                        }
                    }
                    repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }

    /** A sample module with `count` products in two columns. */
    fun createBean(count: Int): DataBean = createDefaultBean(count, 2, 1)

    /** A sample module with `count` products, `columns` per row, filled from `source`. */
    fun createDefaultBean(count: Int, columns: Int, source: Int): DataBean = DataBean(
        title = "推荐商品",
        showTitle = true,
        showType = columns,
        source = source,
        showPrice = true,
        shopList = MutableList(count) { i ->
            ShopBean(id = "${i + 1}", productName = "示例商品 ${i + 1}", price = 9.9 * (i + 1), stock = 100)
        }
    )
}

/**
 * Draws a topic module (the topic list of a DataBean), and builds sample topic modules for the
 * previews.
 */
object ProductComponentRenderer {
    @Composable
    fun renderTopic(
        bean: DataBean,
        basicUrl: String?,
        vid: String?,
        modifier: Modifier = Modifier,
    ) {
        val context = LocalContext.current
        Column(modifier) {
            ModuleTitle(bean, null)
            bean.topicList.orEmpty().forEach { topic ->
                TopicRow(topic, showPv = true) {
                    ComponentNavigator.navigateToTopic(context, basicUrl, topic.id, topicType = topic.types)
                }
            }
        }
    }

    /** A sample module with `count` topics, the first of them live. */
    fun createTopicBean(count: Int): DataBean = DataBean(
        title = "精彩直播",
        showTitle = true,
        topicList = MutableList(count) { i ->
            TopicBean(id = "${i + 1}", types = 0, status = if (i == 0) 1 else 0, isPv = true, pv = 100 * (i + 1))
        }
    )
}
