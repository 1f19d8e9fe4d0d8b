/*
 * Stores nine grid inputs, including a click callback, and hands them to
 * ImageAdsComponentKt.gridLayoutEntry whenever the BoxWithConstraints layout invokes it. The
 * scope, composer and change mask arrive untyped and are cast before being appended after the
 * stored values. The result of that call is returned.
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

public final class RoundedGridContent implements BoxWithConstraintsContent {
    public final Function1 onClick;
    public final Context context;
    public final int columns;
    public final String title;
    public final List items;
    public final RoundedCornerShape shape;
    public final Painter painter;
    public final float spacing;
    public final int rows;

    /**
     * Keeps the onClick function reference itself, so the grid calls whatever callback the creator
     * supplied, with no wrapping. Unlike RoundedGridLayout, this class also carries a rows count.
     */
    public RoundedGridContent(int columns, int rows, float spacing, List items, RoundedCornerShape shape, Painter painter, Context context, String title, Function1 onClick) {
        this.columns = columns;
        this.rows = rows;
        this.spacing = spacing;
        this.items = items;
        this.shape = shape;
        this.painter = painter;
        this.context = context;
        this.title = title;
        this.onClick = onClick;
    }

    @Override // app.functional.BoxWithConstraintsContent
    public final Object invoke(Object scope, Object composer, Object changed) {
        // The forwarding order is columns, rows, spacing, then the rest. It differs from the
        // constructor's field order, so a new parameter must be inserted in both places
        // consistently.
        return ImageAdsComponentKt.gridLayoutEntry(this.columns, this.rows, this.spacing, this.items, this.shape, this.painter, this.context, this.title, this.onClick, (BoxWithConstraintsScope) scope, (Composer) composer, (Integer) changed);
    }
}
