/*
 * Turns the six string fields of a Media or ClientTemplate (frame, background, matte, size,
 * sticker and signature) into a Saving. Each string goes through its own parser, and both from
 * methods pass through buildSaving, so the parsing is done in one place. toSavingKey builds a
 * ':'-separated key from a Media's fields.
 */
package com.privetra.fui.bz.bundle.saving;

import com.privetra.common.util.StringUtil;
import com.privetra.fui.bz.main.bottom.template.entity.ClientTemplate;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.saving.IntString;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingFrame;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.SavingSize;
import com.privetra.saving.SavingSticker;

import java.util.List;

public class SavingHelper {

    public static String toSavingKey(Media media) {
        if (media == null) {
            // A null media yields an empty key rather than null.
            return "";
        }
        // Fields are joined in the order size, frame, matte, background, sticker, signature;
        // reordering them changes every key produced.
        return StringUtil.join(':',
                media.getSavingSize(),
                media.getFrame(),
                media.getMatte(),
                media.getBackground(),
                media.getSticker(),
                media.getSignature());
    }

    public static Saving fromTemplate(ClientTemplate template) {
        if (template == null) {
            return null;
        }
        return buildSaving(template.getFrame(), template.getBackground(), template.getMatte(),
                template.getSavingSize(), template.getSticker(), template.getSignature());
    }

    public static Saving fromMedia(Media media) {
        if (media == null) {
            return null;
        }
        return buildSaving(media.getFrame(), media.getBackground(), media.getMatte(),
                media.getSavingSize(), media.getSticker(), media.getSignature());
    }

    public static Saving buildSaving(String frame,
                                     String background,
                                     String matte,
                                     String savingSize,
                                     String sticker,
                                     String savingSignature) {
        // Matte and background share the IntString parser, while stickers and signatures parse
        // into lists.
        IntString matteInfo = IntString.parser(matte);
        IntString backgroundInfo = IntString.parser(background);
        SavingFrame frameInfo = SavingFrame.parser(frame);
        SavingSize sizeInfo = SavingSize.parser(savingSize);
        List<SavingSticker> stickerInfo = SavingSticker.parser(sticker);
        List<SavingSignatureX> signatureInfo = SavingSignatureX.parser(savingSignature);
        // The Saving constructor takes background before frame, unlike this method's parameters,
        // and its last argument is null here.
        return new Saving(backgroundInfo, frameInfo, matteInfo, sizeInfo, stickerInfo, signatureInfo, null);
    }

}
