/*
 * Bundles the inputs for one swipeable item and passes them to
 * ComHotzonesComponentKt.boxContentBridge when the BoxWithConstraints layout invokes it. Two of
 * the fields are mutable Compose state holders shared with whoever built this object, so reads and
 * writes made through them by the target are visible to that owner. The other fields are fixed at
 * construction.
 */
package com.norvovia.components2;

import app.functional.BoxWithConstraintsContent;

import android.content.Context;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.painter.Painter;

import com.norvovia.bean.SwipeItemBean;

import java.util.List;

public final class SwipeItemContent implements BoxWithConstraintsContent {
    /**
     * A snapshot taken at construction time. Unlike offsetState, it does not change when the
     * underlying state later changes.
     */
    public final boolean isSwiped;
    public final String title;
    /**
     * Boxed, so it can be null. It is passed on as is, without a null check here.
     */
    public final Float offset;
    public final List items;
    public final SwipeItemBean swipeItem;
    public final RoundedCornerShape shape;
    /**
     * Stores the caller's state object itself, not its current value, so the target can read and
     * update the live offset.
     */
    public final MutableFloatState offsetState;
    public final MutableState expandedState;
    public final Painter painter;
    public final Context context;

    /**
     * The parameter order here is the order invoke forwards the values in, which differs from the
     * field declaration order.
     */
    public SwipeItemContent(boolean isSwiped, Float offset, SwipeItemBean swipeItem, RoundedCornerShape shape, Painter painter, MutableState expandedState, MutableFloatState offsetState, List items, Context context, String title) {
        this.isSwiped = isSwiped;
        this.offset = offset;
        this.swipeItem = swipeItem;
        this.shape = shape;
        this.painter = painter;
        this.expandedState = expandedState;
        this.offsetState = offsetState;
        this.items = items;
        this.context = context;
        this.title = title;
    }

    @Override // app.functional.BoxWithConstraintsContent
    public final Object invoke(Object scope, Object composer, Object changed) {
        // Expanded and offset state are passed as holders, letting the target change them. The
        // scope, composer and mask must have the cast types, or ClassCastException is thrown.
        return ComHotzonesComponentKt.boxContentBridge(this.isSwiped, this.offset, this.swipeItem, this.shape, this.painter, this.expandedState, this.offsetState, this.items, this.context, this.title, (BoxWithConstraintsScope) scope, (Composer) composer, (Integer) changed);
    }
}
