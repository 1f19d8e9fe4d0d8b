/*
 * Builds a fixed sample configuration for ComNavigationComponent and exposes it as a composable
 * lambda. A ContentBean and a ComponentBean hold the styling, and five SwipeItemBean entries form
 * the navigation items. All three are wrapped into a DataBean, which is passed on with a
 * full-width modifier.
 */
package com.norvovia.components2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norvovia.bean.ComponentBean
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.SwipeItemBean

object ComNavigationSingletons {
    /**
     * The private setter keeps this lambda read-only outside the object.
     */
    var navigationLambda: @Composable () -> Unit = { ComNavigationContent() }
        private set

    @Composable
    private fun ComNavigationContent() {
        // Nothing here uses remember, so every bean is rebuilt on each recomposition.
        val contentBean = ContentBean(
            null, "#666666", 0, null, null, 4, "1", 14, 8, "normal", "solid", "#666666", 0, "", 44,
            "#ff0000", null, null, "#ffffff", 0, true, "#202124", "#202124"
        )
        val componentBean = ComponentBean("#ff6666", 30, 0, 12, "#ff0000", "default", 30)
        // The second item stops after its integer argument, so the constructor defaults fill its
        // link and later fields. The fifth item repeats its link's goodsId value as a trailing
        // argument.
        val items = listOf(
            SwipeItemBean(
                "https://static3.livecdn.example/LiveAdmin/assets/navicon/i1.png", "", null, null, null, null, null,
                "签到有礼", null, null, null, null, 6, "/live/m/memberPoints/sign?zbid=1000000001&from=marketing"
            ),
            SwipeItemBean(
                "https://static3.livecdn.example/LiveAdmin/assets/navicon/i8.png", "", null, null, null, null, null,
                "在线咨询", null, null, null, null, 7
            ),
            SwipeItemBean(
                "https://static3.livecdn.example/LiveAdmin/assets/navicon/i2.png", "", null, null, null, null, null,
                "购物车", null, null, null, null, 95, "/live/m/shop/cart?zbid=1000000001"
            ),
            SwipeItemBean(
                "https://static3.livecdn.example/LiveAdmin/assets/navicon/i9.png", "", null, null, null, null, null,
                "积分商城", null, null, null, null, 10, "/live/m/memberPoints/index?zbid=1000000001"
            ),
            SwipeItemBean(
                "https://static3.livecdn.example/zhibo/static/img/userlive/flixup/navicon/hardware/1.png", "", null,
                null, null, null, null, "导航名称", null, null, null, null, 4, "/live/page/goodsDetail?goodsId=203972",
                null, null, null, null, "203972"
            )
        )
        // The twelve leading nulls leave those DataBean fields unset, and only the content,
        // component and item arguments carry data.
        val dataBean = DataBean(
            null, null, null, null, null, null, null, null, null, null, null, null, contentBean, componentBean, items
        )
        ComNavigationComponent(dataBean, "https://example.com", Modifier.fillMaxWidth())
    }
}
