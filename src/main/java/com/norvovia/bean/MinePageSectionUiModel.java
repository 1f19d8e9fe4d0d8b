package com.norvovia.bean;

import androidx.compose.runtime.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * “我的”页 UI 区块。
 */
@Immutable
public interface MinePageSectionUiModel {
    /**
     * 该 UI 区块的 ID
     */
    @NotNull
    String getId();
}
