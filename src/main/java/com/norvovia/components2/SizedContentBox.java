/*
 * Mirrors ContentBox but carries one extra float, size, which it forwards to
 * CardComponentRenderer.sizedContentBoxEntry instead of contentBoxEntry. When the
 * BoxWithConstraints layout invokes it, the untyped scope, composer and change mask are cast and
 * appended after the fourteen stored values, and the target's result is returned.
 */
package com.norvovia.components2;

import app.functional.BoxWithConstraintsContent;

import android.content.Context;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.text.font.FontWeight;

import com.norvovia.bean.ContentBean;
import com.norvovia.bean.DataBean;

import java.util.List;

public final class SizedContentBox implements BoxWithConstraintsContent {
    public final boolean enabled;
    public final boolean selected;
    public final String title;
    public final ContentBean content;
    public final float size;
    public final List items;
    public final Painter painter;
    public final float padding;
    public final DataBean data;
    public final Context context;
    public final float spacing;
    public final int index;
    public final FontWeight fontWeight;
    public final int columns;

    /**
     * The parameter order matches ContentBox's, with size added at the end. Invoke forwards the
     * values in exactly this order, so any reordering must be mirrored there.
     */
    public SizedContentBox(float spacing, int columns, List items, ContentBean content, int index, Context context, String title, float padding, Painter painter, DataBean data, boolean selected, boolean enabled, FontWeight fontWeight, float size) {
        this.spacing = spacing;
        this.columns = columns;
        this.items = items;
        this.content = content;
        this.index = index;
        this.context = context;
        this.title = title;
        this.padding = padding;
        this.painter = painter;
        this.data = data;
        this.selected = selected;
        this.enabled = enabled;
        this.fontWeight = fontWeight;
        this.size = size;
    }

    @Override // app.functional.BoxWithConstraintsContent
    public final Object invoke(Object scope, Object composer, Object changed) {
        // Size is passed just before the scope, so the target's parameter list must keep that
        // position. A scope, composer or mask of the wrong type throws ClassCastException.
        return CardComponentRenderer.sizedContentBoxEntry(this.spacing, this.columns, this.items, this.content, this.index, this.context, this.title, this.padding, this.painter, this.data, this.selected, this.enabled, this.fontWeight, this.size, (BoxWithConstraintsScope) scope, (Composer) composer, (Integer) changed);
    }
}
