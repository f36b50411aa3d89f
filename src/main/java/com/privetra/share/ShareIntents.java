/*
 * Builds and starts system share choosers for one or several image URIs. On Android N and later,
 * each URI is first turned into a content URI and read permission is granted. share and
 * shareImages first convert with UriResolver; if anything throws, they retry with the app's
 * FileProvider built from the URI's path, and a second failure propagates. shareArticleToWeChat
 * sends fixed text straight to one activity of another app, and opens a web page when that app is
 * absent.
 */
package com.privetra.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.privetra.common.image.UriResolver;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.ContextHolder;

import java.io.File;
import java.util.ArrayList;

public class ShareIntents {
    public static void share(Context context, Uri uri, String title) {
        try {
            context.startActivity(createIntent(context, uri, title, true));
        } catch (Exception e) {
            context.startActivity(createIntent(context, uri, title, false));
        }
    }

    public static void shareImage(Context context, Uri uri) {
        share(context, uri, ContextHolder.getContext().getString(R.string.share_title));
    }

    public static void shareImages(Context context, ArrayList<Uri> uris) {
        try {
            context.startActivity(createMultiIntent(context, uris, true));
        } catch (Exception e) {
            context.startActivity(createMultiIntent(context, uris, false));
        }
    }

    private static Intent createMultiIntent(Context context, ArrayList<Uri> uris, boolean isFromFile) {
        if (uris == null || uris.isEmpty()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ArrayList<Uri> shareUris = new ArrayList<>();
            for (Uri uri : uris) {
                shareUris.add(toShareUri(context, uri, isFromFile));
            }
            Intent intent = createMultiSendIntent(shareUris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } else {
            return createMultiSendIntent(uris);
        }
    }

    /**
     * Below N, the raw URI goes out unchanged, with no read-permission flag added on the chooser.
     */
    private static Intent createIntent(Context context, Uri uri, String title, boolean fromFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = toShareUri(context, uri, fromFile);
            Intent intent = createSendIntent(contentUri, title);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } else {
            return createSendIntent(uri, title);
        }
    }

    private static Uri toShareUri(Context context, Uri uri, boolean fromFile) {
        // The FileProvider authority is the package name plus .fileprovider and must match the
        // provider declared for the app.
        return fromFile ? UriResolver.toContentUri(context, uri)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
    }

    /**
     * The chooser and the MIME type come from the first URI. For more than one URI, the target
     * intent inside the chooser is switched to ACTION_SEND_MULTIPLE and its EXTRA_STREAM is
     * replaced by the whole list. The changed intent is then written back into the chooser's
     * EXTRA_INTENT.
     */
    private static Intent createMultiSendIntent(ArrayList<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return null;
        }
        Intent intent = createSingleIntent(uris.get(0));
        if (uris.size() == 1) {
            return intent;
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        inner.setAction(Intent.ACTION_SEND_MULTIPLE);
        inner.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_INTENT, inner);
        return intent;
    }

    @NonNull
    private static Intent createSingleIntent(Uri contentUri) {
        return createSendIntent(contentUri, ContextHolder.getContext().getString(R.string.share_title));
    }

    @NonNull
    private static Intent createSendIntent(Uri contentUri, String title) {
        Intent raw = new Intent(Intent.ACTION_SEND);
        String type = getMimeType(contentUri);
        if (TextUtils.isEmpty(type)) {
            type = "image/*";
        }
        raw.setType(type);
        raw.putExtra(Intent.EXTRA_SUBJECT, "Fui subject");
        raw.putExtra(Intent.EXTRA_TITLE, "Fui share");
        raw.putExtra(Intent.EXTRA_STREAM, contentUri);
        raw.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        raw.putExtra("Kdescription", "Fui分享到微信.");
        return Intent.createChooser(raw, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Derives the type from the file extension in the URI string; e.g. a path ending in .png gives
     * image/png. Returns null when the URI is null or no type is known.
     */
    public static String getMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null) {
            return null;
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        return type;
    }

    public static void shareArticleToWeChat(Context context) {

        ComponentName componentName = new ComponentName("com.tencent.mm",
          "com.tencent.mm.ui.tools.ShareImgUI");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setComponent(componentName);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        String link = "https://account.example/profile";
        String content = "《一幅Fui》公众号" + "\n\n"
          + "点击如下链接，关注即可索要体验码，畅享会员功能。"
          + "\n\n" + link;
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // If the target activity is not installed, a web page opens instead.
        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            ActivityUtils.openUrl(context, "https://account.example/article");
        }
    }
}
