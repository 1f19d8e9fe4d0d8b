package com.norvovia.components2

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.ComponentNavigator
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.SwipeItemBean
import com.norvovia.bean.TopicBean
import com.norvovia.bean.VodConfigBean

// Entry points for the compiled lambda classes of this package (ContentBox, SizedContentBox,
// VodConfigContent...). Those classes hand over the scope, the Composer and the changed flags
// themselves; each entry builds the composable content and runs it with them.

/** Runs `content` with the given scope, Composer and changed flags, the way Compose runs it. */
@Suppress("UNCHECKED_CAST")
internal fun runBoxContent(
    scope: BoxWithConstraintsScope,
    composer: Composer,
    changed: Int,
    content: @Composable BoxWithConstraintsScope.() -> Unit,
): Any {
    (content as Function3<BoxWithConstraintsScope, Composer, Int, Unit>).invoke(scope, composer, changed)
    return Unit
}

/** Runs `content` with the given Composer and changed flags, the way Compose runs it. */
@Suppress("UNCHECKED_CAST")
internal fun runContent(composer: Composer, changed: Int, content: @Composable () -> Unit): Any {
    (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    return Unit
}

/**
 * One cell of a module's item grid: a product, a topic or an image item, each opening its page
 * under `baseUrl`.
 */
@Composable
internal fun ModuleItemCell(item: Any?, data: DataBean?, baseUrl: String?, context: Context, modifier: Modifier, fallback: Painter, shape: RoundedCornerShape) {
    when (item) {
        is ShopBean -> ProductCard(item, data, modifier) { ComponentNavigator.navigateToLiveProduct(context, baseUrl, item.id) }
        is TopicBean -> TopicRow(item, showPv = true) { ComponentNavigator.navigateToTopic(context, baseUrl, item.id, topicType = item.types) }
        is SwipeItemBean -> imageAdsItem(item, modifier, shape, fallback, context, baseUrl, null)
        else -> Unit
    }
}

/** The items laid in rows of `columns`, `spacing` dp apart, each cell as wide as the box allows. */
@Composable
private fun ItemGrid(
    boxWidth: Dp,
    items: List<*>,
    columns: Int,
    spacing: Float,
    data: DataBean?,
    baseUrl: String?,
    context: Context,
    fallback: Painter,
    cellHeight: Float?,
    radius: Int,
) {
    val cols = columns.coerceAtLeast(1)
    val cellWidth = (boxWidth - (spacing * (cols - 1)).dp) / cols
    val shape = RoundedCornerShape(radius.dp)
    Column(verticalArrangement = Arrangement.spacedBy(spacing.dp)) {
        items.chunked(cols).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.dp)) {
                row.forEach { item ->
                    val cell = Modifier.width(cellWidth).let { if (cellHeight != null) it.height(cellHeight.dp) else it }
                    ModuleItemCell(item, data, baseUrl, context, cell, fallback, shape)
                }
            }
        }
    }
}

/** Entries for the card grids of a product module. */
object CardComponentRenderer {
    /** The items in `columns` columns; `padding` is the side padding of the grid. */
    @JvmStatic
    fun contentBoxEntry(
        spacing: Float, columns: Int, items: List<*>, content: ContentBean?, index: Int, context: Context,
        title: String?, padding: Float, painter: Painter, data: DataBean?, selected: Boolean, enabled: Boolean,
        fontWeight: FontWeight?, scope: BoxWithConstraintsScope, composer: Composer, changed: Int,
    ): Any = runBoxContent(scope, composer, changed) {
        val boxWidth = maxWidth - (padding * 2).dp
        Column(Modifier.padding(horizontal = padding.dp)) {
            ItemGrid(boxWidth, items, columns, spacing, data, title, context, painter, null, content?.roundRadius ?: 0)
        }
    }

    /** As contentBoxEntry, with every cell `size` dp high. */
    @JvmStatic
    fun sizedContentBoxEntry(
        spacing: Float, columns: Int, items: List<*>, content: ContentBean?, index: Int, context: Context,
        title: String?, padding: Float, painter: Painter, data: DataBean?, selected: Boolean, enabled: Boolean,
        fontWeight: FontWeight?, size: Float, scope: BoxWithConstraintsScope, composer: Composer, changed: Int,
    ): Any = runBoxContent(scope, composer, changed) {
        val boxWidth = maxWidth - (padding * 2).dp
        Column(Modifier.padding(horizontal = padding.dp)) {
            ItemGrid(boxWidth, items, columns, spacing, data, title, context, painter, size, content?.roundRadius ?: 0)
        }
    }
}

/** Entries for the video (vod) module. */
object DataComponentRenderer {
    /** The module's title and subtitle over its first `count` items, two to a row. */
    @JvmStatic
    fun vodConfigBoxEntry(
        index: Int, spacing: Float, items: List<*>, content: ContentBean?, count: Int, context: Context,
        title: String?, subtitle: String?, painter: Painter, selected: Boolean, fontWeight: FontWeight?,
        enabled: Boolean, config: VodConfigBean?, scope: BoxWithConstraintsScope, composer: Composer, changed: Int,
    ): Any = runBoxContent(scope, composer, changed) {
        val boxWidth = maxWidth
        Column {
            if (!title.isNullOrBlank()) {
                Text(text = title, style = TextStyle(color = Color(0xFF202124), fontSize = 16.sp, fontWeight = fontWeight ?: FontWeight.Bold))
            }
            if (!subtitle.isNullOrBlank()) {
                Text(text = subtitle, style = TextStyle(color = Color(0xFF60646B), fontSize = 12.sp))
            }
            Spacer(Modifier.height(spacing.dp))
            val shown = if (count > 0) items.take(count) else items
            ItemGrid(boxWidth, shown, 2, spacing, null, null, context, painter, null, content?.roundRadius ?: 0)
        }
    }
}
