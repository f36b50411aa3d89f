package com.privetra.fui.bz.contract;

/**
 * The text-signature panel's edits to the signature with the given id. The editor implements
 * them, and BottomPanel forwards them to it.
 */
public interface StateStore {
    int toggleSignatureBackground(long id);

    void setSignatureScale(long id, int progress);

    void setSignatureFont(long id, String fontName);

    void setSignatureApplyAll(long id, boolean applyAll);

    boolean setSignatureColor(long id, boolean background, int color);

    void cycleSignatureStrokeColor(long id);

    void setSignatureShadow(long id, int progress);

    void toggleSignatureVertical(long id);

    void setSignatureAlpha(long id, int progress);

    void toggleSignatureSkew(long id);

    void toggleSignatureBold(long id);

    void editSignatureText(long id);

    void deleteSignature(long id);

    String getSignatureContent(long id);

    int addSignature();

    void closeSignaturePanel();

    void loadLastSaving();
}
