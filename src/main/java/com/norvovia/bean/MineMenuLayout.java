package com.norvovia.bean;

import P7.a_2;
import P7.c_2;

import na.l;

public enum MineMenuLayout {
    GRID,
    LIST;

    /**
     * Built once from values(), so entries keep declaration order: GRID, then LIST.
     */
    private static final a_2 $ENTRIES = c_2.c(values());

    @l
    public static a_2<MineMenuLayout> getEntries() {
        return $ENTRIES;
    }
}
