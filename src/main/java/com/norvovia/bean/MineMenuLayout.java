/*
 * Two menu layout choices, GRID and LIST. getEntries returns one list of both, built once from
 * values() in declaration order.
 */
package com.norvovia.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MineMenuLayout {
    GRID,
    LIST;

    private static final EnumEntries<MineMenuLayout> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MineMenuLayout> getEntries() {
        return $ENTRIES;
    }
}
