/*
 * Keeps up to four on/off bits in the low four bits of one int: each setter turns one bit on or
 * off, and hasPaidItems and reset read or clear only those four bits.
 */
package com.privetra.fui.bz.main.border;

public class BitFlags {
    private int flags;

    public void setFlag8(final boolean enabled) {
        applyFlag(enabled, 8);
    }

    public void setFlag1(final boolean enabled) {
        applyFlag(enabled, 1);
    }

    public void setFlag2(final boolean enabled) {
        applyFlag(enabled, 2);
    }

    public void setFlag4(final boolean enabled) {
        applyFlag(enabled, 4);
    }

    // The paid parts, as DialogUtil sets them: 1 frame, 2 background, 4 matte, 8 stickers.
    public void setFramePaid(final boolean paid) {
        setFlag1(paid);
    }

    public void setBackgroundPaid(final boolean paid) {
        setFlag2(paid);
    }

    public void setMattePaid(final boolean paid) {
        setFlag4(paid);
    }

    public boolean hasPaidItems() {
        return hasFlags();
    }

    public void reset() {
        clearFlags();
    }

    public void clearFlags() {
        flags &= ~0xF;
    }

    public boolean hasFlags() {
        return (flags & 0xF) != 0;
    }

    /**
     * Sets the mask bits when enabled and clears them otherwise, leaving other bits untouched; for
     * example, applyFlag(true, 2) on 0b0101 gives 0b0111.
     */
    private void applyFlag(final boolean enabled, final int mask) {
        if (enabled) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }
}
