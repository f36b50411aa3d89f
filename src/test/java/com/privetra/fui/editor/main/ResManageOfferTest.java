package com.privetra.fui.editor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.resmanage.ResManegeActivity;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Rapid taps on the bottom panel's items offer the resource manager (dialog 10030). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class ResManageOfferTest {

    /** The shown dialog whose title is the resource manager's, or null. */
    private static Dialog offer(MainActivity editor) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.activity_dialog_title);
            if (title != null && editor.getString(R.string.setting_t_dialog_title_res_manage).contentEquals(title.getText())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void rapidItemTapsOfferTheManagerWhoseStickerLinkOpensIt() {
        EditorScreens.reportGlEs2();
        MainActivity editor = EditorScreens.openCropped(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        EditorScreens.openCategory(editor, 2);
        RecyclerView items = editor.findViewById(R.id.hlvCustomList);
        // Five rapid taps offer it; the recruiter is one for the process and keeps the last ten
        // taps, so taps of an earlier test may still count, and at most ten taps are made.
        for (int i = 0; i < 10 && offer(editor) == null; i++) {
            items.findViewHolderForAdapterPosition(i % 5).itemView.findViewById(R.id.itemRl).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = offer(editor);
        assertNotNull(dialog);

        TextView content = dialog.findViewById(R.id.activity_dialog_content);
        Spanned text = (Spanned) content.getText();
        String sticker = editor.getString(R.string.res_manage_sticker);
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (sticker.contentEquals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)))) {
                link.onClick(content);
            }
        }
        Intent manager = shadowOf(editor).getNextStartedActivity();
        assertEquals(ResManegeActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals(4, manager.getIntExtra("res_type", -1));
    }
}
