/*
 * Holds ten values for one points-mall entry and feeds them to a composable on each invocation. As
 * a two-argument function it receives the composer and change mask, casts them, and forwards them
 * after the stored fields to HotExchangeComponentKt.listItemContent, returning that call's result.
 */
package com.norvovia.components2;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.text.font.FontWeight;

import com.norvovia.bean.ContentBean;
import com.norvovia.bean.PointsMallBean;
import com.norvovia.bean.ShowInfoBean;

import kotlin.jvm.functions.Function2;

public final class PointsMallCardContent implements Function2 {
    public final PointsMallBean pointsMall;
    public final ShowInfoBean showInfo;
    public final ContentBean content;
    public final String title;
    public final boolean selected;
    public final Painter painter;
    public final int count;
    public final float elevation;
    public final int index;
    public final FontWeight fontWeight;

    /**
     * Assigns every argument to its field unchanged. Invoke forwards them in this same parameter
     * order.
     */
    public PointsMallCardContent(PointsMallBean pointsMall, ShowInfoBean showInfo, int index, ContentBean content, float elevation, int count, Painter painter, String title, boolean selected, FontWeight fontWeight) {
        this.pointsMall = pointsMall;
        this.showInfo = showInfo;
        this.index = index;
        this.content = content;
        this.elevation = elevation;
        this.count = count;
        this.painter = painter;
        this.title = title;
        this.selected = selected;
        this.fontWeight = fontWeight;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        // Apart from this target call, the class matches PointsMallBannerContent. A wrongly typed
        // composer or mask throws ClassCastException here.
        return HotExchangeComponentKt.listItemContent(this.pointsMall, this.showInfo, this.index, this.content, this.elevation, this.count, this.painter, this.title, this.selected, this.fontWeight, (Composer) composer, (Integer) changed);
    }
}
