/*
 * Selectable item that also carries a public VIP flag.
 */
package com.privetra.saving.item;

public class VipItem extends SelectableItem {
    public boolean isVIP;

    public void reset() {
    }
}
