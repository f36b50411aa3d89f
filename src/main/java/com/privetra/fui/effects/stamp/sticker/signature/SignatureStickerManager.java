/*
 * Places signature stickers on a StickerView and restores saved sticker, stamp and signature
 * layers onto it. addSignature and the settings action open SignatureDialog, and on a confirmed,
 * non-empty result the SavingSignature is rendered by SignatureRenderer into a BitmapDrawable that
 * is added as a new sticker or swapped into an existing one. Each signature sticker carries its
 * SavingSignature as its tag, which the settings and direction actions read back. applySaving runs
 * all three restore steps, and one shared instance is reached through getInstance.
 */
package com.privetra.fui.effects.stamp.sticker.signature;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.functions.Consumer;

import com.privetra.common.util.AppUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.cache.PickerCache;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingSignature;
import com.privetra.saving.SavingStampX;
import com.privetra.saving.SavingSticker;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w_sticker.StickerView;
import com.privetra.w_sticker.listener.StickerClickListener;
import com.privetra.w_sticker.model.StickerAction;
import com.privetra.w_sticker.model.StickerImageItem;
import com.privetra.w_sticker.model.StickerSpec;

import java.util.ArrayList;
import java.util.List;

public class SignatureStickerManager {
    /**
     * Text size shared with SignatureRenderer, read as sp for horizontal text and converted to
     * pixels for vertical text; changing it affects only stickers rendered afterwards.
     */
    public static float textSize = 21;

    /**
     * Registers two actions on the view. Both return early for stickers whose tag is not a
     * SavingSignature, so other stickers and stamps are left alone.
     */
    public void addStickerButtons(final AppCompatActivity activity, final StickerView stickerView, final SignatureHost host) {
        if (stickerView == null) {
            return;
        }

        StickerAction settingAction = new StickerAction(stickerView.getDrawable(R.drawable.sticker_ic_setting),
                10);
        settingAction.setClickListener(new StickerClickListener() {
            @Override
            public void onClick(final StickerSpec stickerSpec) {
                if (stickerSpec.getTag() == null) {
                    return;
                }
                if (!(stickerSpec.getTag() instanceof SavingSignature)) {
                    return;
                }
                final SavingSignature saving = (SavingSignature) stickerSpec.getTag();
                // Opens the dialog in modify mode on the sticker's own SavingSignature, so a
                // confirm writes the edits straight into the tag before the result arrives here.
                SignatureDialog.show(activity, host.canUndo(), true, saving, host.getMode()).subscribe(new Consumer<SignatureResult>() {
                    @Override
                    public void accept(SignatureResult signatureResult) {
                        onSignatureResult(stickerView, stickerSpec, saving, signatureResult);
                    }
                });
            }

            private void onSignatureResult(StickerView stickerView, StickerSpec stickerSpec, SavingSignature saving, SignatureResult signatureResult) {
                // A close changes nothing. A confirm with empty text removes the sticker, and any
                // other confirm renders it again from the already updated tag.
                if (!signatureResult.confirmed) {
                    return;
                }
                if (TextUtils.isEmpty(signatureResult.content)) {
                    stickerView.removeSticker(stickerSpec);
                } else {
                    refreshSticker(stickerView, stickerSpec, saving);
                }
            }
        });
        final StickerAction directionAction = new StickerAction(stickerView.getDrawable(R.drawable.sticker_down),
                12);
        directionAction.setClickListener(new StickerClickListener() {
            @Override
            public void onClick(StickerSpec stickerSpec) {
                toggleDirection(stickerView, stickerSpec);
            }
        });
        stickerView.addAction(settingAction);
        stickerView.addAction(directionAction);
    }

    public void addSignature(final AppCompatActivity activity, final StickerView stickerView, final SignatureHost host) {
        // A blank SavingSignature that the dialog fills on a non-empty confirm; it becomes the new
        // sticker's tag.
        final SavingSignature signature = new SavingSignature(null);
        SignatureDialog.show(activity, host.canUndo(), false, signature, host.getMode()).subscribe(new Consumer<SignatureResult>() {
            @Override
            public void accept(SignatureResult signatureResult) {
                onSignatureResult(activity, stickerView, signature, signatureResult);
            }
        });
    }

    private void onSignatureResult(AppCompatActivity activity, StickerView stickerView, SavingSignature signature, SignatureResult signatureResult) {

        // Confirm and close send different tracking event ids, and the event is sent before the
        // result is checked, so both outcomes are counted.
        EventTracker.track(activity, signatureResult.confirmed ? 482 : 483);

        if (!signatureResult.confirmed) {
            return;
        }
        // An empty confirm adds nothing, because the dialog leaves the blank signature unfilled in
        // that case.
        if (TextUtils.isEmpty(signatureResult.content)) {
            return;
        }
        addSignatureSticker(stickerView, signature);
    }

    private void refreshSticker(StickerView stickerView, StickerSpec stickerSpec, SavingSignature saving) {
        // The old drawable is recycled before the new one, rendered at the view's current measured
        // height, replaces it, and the view is then redrawn.
        stickerSpec.recycle();
        stickerSpec.setDrawable(createDrawable(stickerView.getMeasuredHeight(), saving));
        stickerView.invalidate();
    }

    private void addSignatureSticker(StickerView stickerView, SavingSignature signature) {
        StickerImageItem signatureSticker = new StickerImageItem(
                createDrawable(stickerView.getMeasuredHeight(), signature));
        // initMatrix sets a starting placement, which a saved matrix then overrides, so restored
        // signatures return to their stored transform.
        signatureSticker.initMatrix();
        signatureSticker.setTag(signature);
        if (signature.getMatrix() != null) {
            signatureSticker.setMatrix(signature.getMatrix());
        }
        stickerView.addSticker(signatureSticker);
    }

    private Drawable createDrawable(int editorHeight, SavingSignature signature) {
        Bitmap bitmap = renderBitmap(editorHeight, signature);
        return new BitmapDrawable(FuiApplication.getInstance().getResources(), bitmap);
    }

    private Bitmap renderBitmap(int editorHeight, SavingSignature signature) {
        return SignatureRenderer.render(editorHeight, signature);
    }

    /**
     * Flips the stored direction on the tag and renders the sticker again with it.
     */
    private void toggleDirection(StickerView stickerView, StickerSpec stickerSpec) {
        if (stickerSpec.getTag() == null) {
            return;
        }
        if (!(stickerSpec.getTag() instanceof SavingSignature)) {
            return;
        }
        SavingSignature saving = (SavingSignature) stickerSpec.getTag();
        saving.toggleDirection();
        refreshSticker(stickerView, stickerSpec, saving);
    }


    /**
     * The non-short-circuit | runs all three restore steps even after one succeeds, and the result
     * is true when any list was non-empty. Stickers go first because addStickers replaces the
     * view's list through setStickers, so stamps and signatures added afterwards are kept.
     */
    public boolean applySaving(StickerView stickerView, Saving saving, int canvasSize) {
        boolean success = false;
        success = success | addStickers(stickerView, saving.stickers, canvasSize);
        success = success | addStamps(stickerView, saving.stamps, canvasSize);
        success = success | addSignatures(stickerView, saving.signatures);
        return success;

    }

    private boolean addStamps(StickerView stickerView, List<SavingStampX> stamps, int canvasSize) {
        if (AppUtils.isEmpty(stamps)) {
            return false;
        }
        // Each saved stamp is built by PickerCache at canvasSize and appended; nothing already on
        // the view is removed here.
        for (SavingStampX st : stamps) {
            stickerView.addSticker(PickerCache.getInstance().buildSavedStamp(st, canvasSize));
        }
        return true;
    }


    private boolean addSignatures(StickerView stickerView, List<SavingSignature> signatures) {
        if (AppUtils.isEmpty(signatures)) {
            return false;
        }
        for (SavingSignature signature : signatures) {
            addSignatureSticker(stickerView, signature);
        }
        return true;
    }

    private boolean addStickers(StickerView stickerView, List<SavingSticker> stickers, int canvasSize) {
        if (AppUtils.isEmpty(stickers)) {
            return false;
        }
        // Existing stickers whose id matches a saved entry are kept in the saved list's order, and
        // setStickers drops all others. For example, on-view A, B, C with saved A, D leaves A, and
        // D is then built and added in the next loop.
        List<StickerSpec> existingStickers = stickerView.getStickers();
        List<StickerSpec> acceptedStickers = new ArrayList<>();
        for (SavingSticker ss : stickers) {
            if (ss == null) {
                continue;
            }
            StickerSpec existingsSpec = StickerView.findStickerById(existingStickers, ss.getId());
            if (existingsSpec == null) {
                continue;
            }
            acceptedStickers.add(existingsSpec);
        }
        // setStickers receives a copy, so acceptedStickers stays a separate list for the lookup in
        // the next loop.
        stickerView.setStickers(new ArrayList<>(acceptedStickers));
        // A sticker is built from every saved entry that was not kept and added after the kept ones.
        for (SavingSticker ss : stickers) {
            if (ss != null && StickerView.findStickerById(acceptedStickers, ss.getId()) != null) {
                continue;
            }
            stickerView.addSticker(PickerCache.getInstance().buildSavedSticker(ss, canvasSize));
        }
        return true;
    }

    private SignatureStickerManager() {
    }

    public static SignatureStickerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and only once under the JVM's class initialization guarantees.
     */
    private static final class SingletonHolder {
        private static final SignatureStickerManager INSTANCE = new SignatureStickerManager();
    }
}
