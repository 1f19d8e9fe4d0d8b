/*
 * Collects thirteen inputs for a configuration-driven content box and forwards them, with the cast
 * scope, composer and change mask, to DataComponentRenderer.vodConfigBoxEntry each time the
 * BoxWithConstraints layout invokes it. The target's return value is passed back unchanged.
 */
package com.norvovia.components2;

import app.functional.BoxWithConstraintsContent;

import android.content.Context;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.text.font.FontWeight;

import com.norvovia.bean.ContentBean;
import com.norvovia.bean.VodConfigBean;

import java.util.List;

public final class VodConfigContent implements BoxWithConstraintsContent {
    public final boolean enabled;
    public final boolean selected;
    public final String subtitle;
    public final String title;
    public final VodConfigBean config;
    public final ContentBean content;
    public final int count;
    public final List items;
    public final Painter painter;
    public final float spacing;
    public final Context context;
    public final int index;
    public final FontWeight fontWeight;

    /**
     * The order starts with index and spacing, places enabled after fontWeight, and ends with
     * config. Invoke forwards the values in exactly this order, so edits must keep both in step.
     */
    public VodConfigContent(int index, float spacing, List items, ContentBean content, int count, Context context, String title, String subtitle, Painter painter, boolean selected, FontWeight fontWeight, boolean enabled, VodConfigBean config) {
        this.index = index;
        this.spacing = spacing;
        this.items = items;
        this.content = content;
        this.count = count;
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.painter = painter;
        this.selected = selected;
        this.fontWeight = fontWeight;
        this.enabled = enabled;
        this.config = config;
    }

    @Override // app.functional.BoxWithConstraintsContent
    public final Object invoke(Object scope, Object composer, Object changed) {
        // Two separate strings, title then subtitle, are passed in that order. Swapping them
        // compiles silently because both are String.
        return DataComponentRenderer.vodConfigBoxEntry(this.index, this.spacing, this.items, this.content, this.count, this.context, this.title, this.subtitle, this.painter, this.selected, this.fontWeight, this.enabled, this.config, (BoxWithConstraintsScope) scope, (Composer) composer, (Integer) changed);
    }
}
