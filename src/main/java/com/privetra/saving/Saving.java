/*
 * Serializable record of one edited picture: crop flag, shape, background, frame, matte, size,
 * stickers, text items, stamps, palette type, filter values and an ID. getSignature folds the main
 * parts into one ':'-joined string built from each part's own signature.
 */
package com.privetra.saving;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.StringUtil;
import com.privetra.saving.item.VipItem;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class Saving extends VipItem implements Serializable {
    private static final long serialVersionUID = 3L;

    /**
     * Starts at 0, and setID returns this so the call can be chained after a constructor.
     */
    private int ID = 0;

    public boolean cropped;
    public int bitmapShape;

    public IntString savingBackground;
    public SavingFrame savingFrame;
    public IntString savingMatte;
    public SavingSize savingSize;

    public List<SavingSticker> stickers;
    /**
     * Only the full constructor fills this field, and getSignature and toString do not read it.
     */
    @Deprecated
    public List<SavingSignature> signatures;
    public List<SavingSignatureX> signaturex;
    public List<SavingStampX> stamps;
    public int paletteType;

    public List<Double> filters;

    public Saving(boolean cropped, int bitmapShape, IntString savingBackground, SavingFrame savingFrame,
                  IntString savingMatte, SavingSize savingSize, List<SavingSticker> stickers, List<SavingSignature> signatures,
                  List<SavingSignatureX> signaturex, List<SavingStampX> stamps, int paletteType, List<Double> filters) {
        this.paletteType = paletteType;
        this.cropped = cropped;
        this.bitmapShape = bitmapShape;
        this.savingBackground = savingBackground;
        this.savingFrame = savingFrame;
        this.savingMatte = savingMatte;
        this.savingSize = savingSize;
        this.stickers = stickers;
        this.signatures = signatures;
        this.signaturex = signaturex;
        this.stamps = stamps;
        this.filters = filters;
    }

    public int getID() {
        return ID;
    }

    public Saving setID(int ID) {
        this.ID = ID;
        return this;
    }

    /**
     * With this shorter constructor, cropped, bitmapShape and paletteType stay false or 0, and
     * signatures and filters stay null.
     */
    public Saving(IntString savingBackground, SavingFrame savingFrame, IntString savingMatte,
                  SavingSize savingSize, List<SavingSticker> stickers, List<SavingSignatureX> signaturex, List<SavingStampX> stamps) {
        this.savingBackground = savingBackground;
        this.savingFrame = savingFrame;
        this.savingMatte = savingMatte;
        this.savingSize = savingSize;
        this.stickers = stickers;
        this.signaturex = signaturex;
        this.stamps = stamps;
    }

    /**
     * Each item's pureContent is followed by a newline, so items a and b give a, newline, b,
     * newline. pureContent already strips inner newlines, which keeps each item on its own line.
     */
    public String getSignatureText() {
        if (AppUtils.isEmpty((Collection) signaturex)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (SavingSignatureX s : signaturex) {
            sb.append(s.pureContent());
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * savingSize, savingFrame, savingMatte and savingBackground must be non-null. Stamps, filters,
     * the crop flag, shape, palette type and ID are left out, so two saves that differ only there
     * give the same signature.
     */
    public String getSignature() {
        return StringUtil.join(':',
                savingSize.getSignature(),
                savingFrame.getSignature(),
                savingMatte.getSignature(),
                savingBackground.getSignature(),
                SavingSticker.getSignature(stickers),
                SavingSignatureX.getSignature(signaturex)
        );
    }

    /**
     * Omits signatures, signaturex, filters and paletteType.
     */
    @Override
    public String toString() {
        return "Saving{" +
                "cropped=" + cropped +
                ", ID='" + ID + '\'' +
                ", bitmapShape='" + bitmapShape + '\'' +
                ", savingBackground=" + savingBackground +
                ", savingFrame=" + savingFrame +
                ", savingMatte=" + savingMatte +
                ", savingSize=" + savingSize +
                ", stickers=" + stickers +
                ", stamps=" + stamps +
                '}';
    }
}
