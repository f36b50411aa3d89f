/*
 * Copies plain text to the system clipboard and reads text back from it. copyFromEditText trims
 * the field's text and hands it to copyText, which refuses empty text and turns a
 * SecurityException from the clipboard service into false instead of throwing. getClipboardText
 * returns the first clip item's text, or null when there is no clip.
 */
package com.privetra.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

public class ClipboardUtils {
    public static boolean copyFromEditText(EditText editText) {
        if (editText == null) {
            return false;
        }
        Editable text = editText.getText();
        if (text == null) {
            return false;
        }
        // Trimming happens before copyText's empty check, so a field holding only whitespace
        // copies nothing and returns false.
        return copyText(editText.getContext(), text.toString().trim());
    }

    public static boolean copyText(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Fui copied", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (SecurityException se) {
            return false;
        }
    }

    public static CharSequence getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null) {
            return null;
        }
        // Only the first item is read, and getText returns null when that item holds a URI or an
        // intent instead of text.
        ClipData.Item item = clip.getItemAt(0);
        if (item == null) {
            return null;
        }
        return item.getText();
    }

}
