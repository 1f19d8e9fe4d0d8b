/*
 * Captures the inputs for a horizontally padded list of rounded items and, when invoked with a
 * LazyListScope, passes them to ImageAdsComponentKt.scrollLayoutItemsEntry to add the items to
 * that scope. It takes no composer or change mask, so it works as a list-building block rather
 * than as a composable itself.
 */
package com.norvovia.components2;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.ui.graphics.painter.Painter;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class RoundedLazyListContent implements Function1 {
    public final List items;
    public final Function1 onClick;
    public final Context context;
    public final String title;
    public final RoundedCornerShape shape;
    public final float endPadding;
    public final Painter painter;
    public final float startPadding;

    /**
     * Assigns each argument unchanged. The start and end paddings are kept as separate floats and
     * forwarded in that order.
     */
    public RoundedLazyListContent(List items, float startPadding, float endPadding, RoundedCornerShape shape, Painter painter, Context context, String title, Function1 onClick) {
        this.items = items;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
        this.shape = shape;
        this.painter = painter;
        this.context = context;
        this.title = title;
        this.onClick = onClick;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        // The single untyped argument must be a LazyListScope, or the cast throws
        // ClassCastException. The value returned by the target is passed back to the caller.
        return ImageAdsComponentKt.scrollLayoutItemsEntry(this.items, this.startPadding, this.endPadding, this.shape, this.painter, this.context, this.title, this.onClick, (LazyListScope) scope);
    }
}
