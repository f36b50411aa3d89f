package com.privetra.common.widget.toggleswitch;

import android.util.Pair;

/**
 * Returning false ignores the click and keeps the current selection.
 */
public interface ItemSelectFilter {
    /**
     * 해당 아이템이 선택됬을때 현시점에서 클릭에 의해 선택이 가능한가를 돌려준다.
     */
    boolean canSelect(Pair value);
}
