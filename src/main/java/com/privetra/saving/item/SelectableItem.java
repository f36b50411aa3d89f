/*
 * Base for list items that carry only a public selection flag.
 */
package com.privetra.saving.item;

public abstract class SelectableItem {
    public boolean isSelected;
}
