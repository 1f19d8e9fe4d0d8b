package com.norvovia.components2

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.norvovia.bean.SwipeItemBean

// Entries for the compiled image-ads lambda classes (RoundedGridContent, RoundedGridLayout,
// RoundedLazyListContent). Each image opens its link under `title` (the site base URL); the first
// one reports its width/height ratio to onRatio.

/** `rows` rows of `columns` images, `spacing` dp apart, square cells as wide as the box allows. */
fun gridLayoutEntry(
    columns: Int, rows: Int, spacing: Float, items: List<SwipeItemBean>, shape: RoundedCornerShape,
    painter: Painter, context: Context, title: String?, onRatio: ((Float) -> Unit)?,
    scope: BoxWithConstraintsScope, composer: Composer, changed: Int,
): Any = runBoxContent(scope, composer, changed) {
    val cols = columns.coerceAtLeast(1)
    val cell = (maxWidth - (spacing * (cols - 1)).dp) / cols
    Column(verticalArrangement = Arrangement.spacedBy(spacing.dp)) {
        items.take(cols * rows.coerceAtLeast(1)).chunked(cols).forEachIndexed { r, row ->
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.dp)) {
                row.forEachIndexed { c, item ->
                    imageAdsItem(item, Modifier.width(cell).height(cell), shape, painter, context, title, if (r == 0 && c == 0) onRatio else null)
                }
            }
        }
    }
}

/** The first image across the box, the next `columns` below it side by side. */
fun bigSmallLayoutEntry(
    spacing: Float, columns: Int, items: List<SwipeItemBean>, shape: RoundedCornerShape,
    painter: Painter, context: Context, title: String?, onRatio: ((Float) -> Unit)?,
    scope: BoxWithConstraintsScope, composer: Composer, changed: Int,
): Any = runBoxContent(scope, composer, changed) {
    val cols = columns.coerceAtLeast(1)
    val small = (maxWidth - (spacing * (cols - 1)).dp) / cols
    val bigHeight = maxWidth / 2
    Column(verticalArrangement = Arrangement.spacedBy(spacing.dp)) {
        items.firstOrNull()?.let { first ->
            imageAdsItem(first, Modifier.fillMaxWidth().height(bigHeight), shape, painter, context, title, onRatio)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.dp)) {
            items.drop(1).take(cols).forEach { item ->
                imageAdsItem(item, Modifier.width(small).height(small), shape, painter, context, title, null)
            }
        }
    }
}

/** One list item per image, each `itemWidth` × `itemHeight` dp. */
fun scrollLayoutItemsEntry(
    items: List<SwipeItemBean>, itemWidth: Float, itemHeight: Float, shape: RoundedCornerShape,
    painter: Painter, context: Context, title: String?, onRatio: ((Float) -> Unit)?, scope: LazyListScope,
): Any {
    scope.items(items.size) { idx ->
        imageAdsItem(items[idx], Modifier.width(itemWidth.dp).height(itemHeight.dp), shape, painter, context, title, if (idx == 0) onRatio else null)
    }
    return Unit
}
