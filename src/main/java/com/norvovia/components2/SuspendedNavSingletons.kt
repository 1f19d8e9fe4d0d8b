/*
 * Holds two composable lambdas that show the suspended nav. One delegates to SuspendedNavPreview.
 * The other builds a full-width box 300 dp tall and places SuspendedNavComponent in it with sample
 * template and data beans. Both are fields of an object, so each lambda is created once.
 */
package com.norvovia.components2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norvovia.bean.DataBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.SwipeItemBean

object SuspendedNavSingletons {
    val navPreview: @Composable () -> Unit = {
        SuspendedNavPreview()
    }
    /**
     * The box aligns its content to BottomEnd, so the component sits in that corner. The
     * component's own padding then keeps it 30 dp in from the end edge and 150 dp up from the
     * bottom of the 300 dp box.
     */
    val navBox: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp), contentAlignment = Alignment.BottomEnd,
        ) {
            // The InuseTemplateBean is passed by position and the other arguments by name. The
            // DataBean holds two guideFollowUpList entries. Both have empty titles and status 0.
            // They differ in linkType (28 and 3) and in the form of their url. Each url includes
            // the same room number as roomnum.
            SuspendedNavComponent(
                InuseTemplateBean(
                    roomnum = "1284407046",
                    biologicalSettingsSecondary = true,
                    frequencyLiveAccess = 20,
                    isFold = false,
                    isHidden = false
                ),
                dataBean = DataBean(
                    guideFollowUpList = listOf(
                        SwipeItemBean(
                            img = "https://static3.media.example/zhibo/static/img/userlive/flixup/navicon/makeup/7.png",
                            title = "",
                            status = 0,
                            desc = "春季饮茶",
                            linkType = 28,
                            tid = "222",
                            url = "/live/mk/article/1284407046?id=222"
                        ), SwipeItemBean(
                            img = "https://static3.media.example/zhibo/static/img/userlive/flixup/navicon/makeup/13.png",
                            title = "",
                            status = 0,
                            desc = "深圳南山",
                            linkType = 3,
                            tid = "1182",
                            url = "/live/page/shortVideo/1182?zbid=1284407046"
                        )
                    )
                ),
                channel = "https://example.com",
                targetType = "1",
                clickCount = "#30CC9D",
                modifier = Modifier.padding(
                    end = 30.dp, bottom = 150.dp
                ),
            )
        }
    }
}
