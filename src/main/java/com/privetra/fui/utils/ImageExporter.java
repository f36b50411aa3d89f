package com.privetra.fui.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.share.ShareIntents;
import com.privetra.share.ShareType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands saved pictures to the target picked in a share panel (also used under the names
 * ImageSharer and ShareDialogHelper): the gallery target goes back to the screen, every other
 * target gets the system share of the files.
 */
public class ImageExporter {

    /** Screens that can open their gallery after a share, and keep what was shared. */
    public interface SaveCallback {
        void showGallery();

        /** The preview of a picture about to be shared; the poster screen keeps it as a user poster. */
        default void onPosterSaving(Bitmap preview) {
        }
    }

    /**
     * @param path      the main picture, shared when no bundle carries a file
     * @param preview   a small copy of the picture, handed to the callback, not used by the share itself
     * @param shareType a {@link ShareType} value
     */
    public static void export(Activity activity, List<ImageBundle> bundles, String path, Bitmap preview,
                              int shareType, SaveCallback callback) {
        if (shareType == ShareType.UNKNOWN) {
            return;
        }
        if (callback != null && preview != null) {
            callback.onPosterSaving(preview);
        }
        if (shareType == ShareType.Gallery || shareType == ShareType.AS_Gallery) {
            if (callback != null) {
                callback.showGallery();
            }
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (bundles != null) {
            for (ImageBundle bundle : bundles) {
                File file = bundle.getFile();
                if (file != null && file.exists()) {
                    uris.add(Uri.fromFile(file));
                }
            }
        }
        if (uris.isEmpty() && path != null && new File(path).exists()) {
            uris.add(Uri.fromFile(new File(path)));
        }
        if (uris.isEmpty()) {
            return;
        }
        if (uris.size() == 1) {
            ShareIntents.shareImage(activity, uris.get(0));
        } else {
            ShareIntents.shareImages(activity, uris);
        }
    }
}
