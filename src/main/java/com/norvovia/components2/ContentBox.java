/*
 * Holds thirteen rendering inputs in final fields so they can be passed as one object wherever a
 * BoxWithConstraintsContent is expected. When the layout calls invoke with its scope, composer and
 * change mask, invoke casts those three untyped arguments and forwards them, after the stored
 * values, to CardComponentRenderer.contentBoxEntry. It returns whatever that call returns.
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

public final class ContentBox implements BoxWithConstraintsContent {
    public final boolean enabled;
    public final boolean selected;
    public final String title;
    public final ContentBean content;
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
     * Stores each argument unchanged. The parameter order, not the field order, is the order in
     * which invoke passes the values on, so reordering parameters here must be matched in the
     * forwarding call.
     */
    public ContentBox(float spacing, int columns, List items, ContentBean content, int index, Context context, String title, float padding, Painter painter, DataBean data, boolean selected, boolean enabled, FontWeight fontWeight) {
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
    }

    @Override // app.functional.BoxWithConstraintsContent
    public final Object invoke(Object scope, Object composer, Object changed) {
        // A scope that is not a BoxWithConstraintsScope, a non-Composer or a non-Integer mask
        // fails with ClassCastException before any rendering. The fields are read fresh on each
        // call, so every recomposition sees the same captured values.
        return CardComponentRenderer.contentBoxEntry(this.spacing, this.columns, this.items, this.content, this.index, this.context, this.title, this.padding, this.painter, this.data, this.selected, this.enabled, this.fontWeight, (BoxWithConstraintsScope) scope, (Composer) composer, (Integer) changed);
    }
}
