/*
 * Stores eight layout inputs, including a click callback, and passes them to
 * ImageAdsComponentKt.bigSmallLayoutEntry when the BoxWithConstraints layout invokes it. The
 * untyped scope, composer and change mask are cast and appended after the stored values, and that
 * call's result is returned.
 */
package com.norvovia.components2;

import app.functional.BoxWithConstraintsContent;

import android.content.Context;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class RoundedGridLayout implements BoxWithConstraintsContent {
    public final Function1 onClick;
    public final Context context;
    public final int columns;
    public final String title;
    public final List items;
    public final RoundedCornerShape shape;
    public final Painter painter;
    public final float spacing;

    /**
     * Holds the same inputs as RoundedGridContent minus rows, with spacing moved first. The stored
     * onClick is the caller's own function reference.
     */
    public RoundedGridLayout(float spacing, int columns, List items, RoundedCornerShape shape, Painter painter, Context context, String title, Function1 onClick) {
        this.spacing = spacing;
        this.columns = columns;
        this.items = items;
        this.shape = shape;
        this.painter = painter;
        this.context = context;
        this.title = title;
        this.onClick = onClick;
    }

    @Override // app.functional.BoxWithConstraintsContent
    public final Object invoke(Object scope, Object composer, Object changed) {
        // Wrongly typed framework arguments fail here with ClassCastException before the target
        // runs.
        return ImageAdsComponentKt.bigSmallLayoutEntry(this.spacing, this.columns, this.items, this.shape, this.painter, this.context, this.title, this.onClick, (BoxWithConstraintsScope) scope, (Composer) composer, (Integer) changed);
    }
}
