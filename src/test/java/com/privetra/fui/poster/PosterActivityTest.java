package com.privetra.fui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.privetra.common.util.ContextHolder;
import com.privetra.common.widget.dialog.DialogActivity;
import com.privetra.fui.R;
import com.privetra.fui.bz.poster.entity.SavingPoster;
import com.privetra.fui.bz.stamp.qr.QRCodeActivity;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.bz.poster.widget.HInput;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** Poster job: open on the picked image, edit a text through the input box, save the poster. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PosterActivityTest {

    @Test
    public void typedTextReachesThePosterAndSavedPosterIsListedFirst() {
        PosterActivity activity = openPoster();
        HInput title = activity.findViewById(R.id.title);
        title.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_root).getVisibility());
        activity.edit.setText("夏日海报");
        assertEquals("夏日海报", title.getText().toString());

        // Closing the input detaches the watcher: clearing the box leaves the poster text.
        activity.resetInput();
        assertEquals("夏日海报", title.getText().toString());

        activity.onPosterSaving(android.graphics.Bitmap.createBitmap(200, 300, android.graphics.Bitmap.Config.ARGB_8888));
        // The poster is saved on the io thread and listed back on the main one.
        assertTrue(StandIn.await(() -> PosterStorage.loadList() != null && !PosterStorage.loadList().isEmpty()
                && "夏日海报".equals(PosterStorage.loadList().get(0).title)));
        List<SavingPoster> posters = PosterStorage.loadList();
        assertTrue(new File(posters.get(0).thumb).exists());
    }

    /** Typing over a selected text at the box's width limit replaces it, as a keyboard does. */
    @Test
    public void selectedTextAtTheLimitIsReplacedByTheTypedText() {
        PosterActivity activity = openPoster();
        HInput title = activity.findViewById(R.id.title);
        title.performClick();
        activity.edit.setText("月".repeat(activity.edit.getMaxLength()));
        activity.edit.selectAll();
        activity.edit.getText().replace(activity.edit.getSelectionStart(), activity.edit.getSelectionEnd(), "海");
        assertEquals("海", title.getText().toString());
    }

    /** The image slot's chooser (dialog 10040) links its words; the "QR code" link opens the QR maker. */
    @Test
    public void imageChooserLinkOpensTheQrMaker() {
        PosterActivity activity = openPoster();
        activity.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        DialogActivity chooser = Robolectric.buildActivity(DialogActivity.class, dialog.intent).setup().get();
        TextView content = chooser.findViewById(R.id.activity_dialog_content);
        Spanned text = (Spanned) content.getText();
        String qr = activity.getString(R.string.poster_image_qrcode);
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        for (ClickableSpan link : links) {
            if (text.toString().substring(text.getSpanStart(link), text.getSpanEnd(link)).equals(qr)) link.onClick(content);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16000, next.requestCode);
        assertEquals(QRCodeActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    /**
     * The home screen opens the poster on the cropped image's path (result 6161); the designer
     * template is shown first, so the poster switches to a plain template with a title and an image.
     */
    private static PosterActivity openPoster() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PosterActivity.startWithImage(home, "");
        Intent intent = shadowOf(home).getNextStartedActivity();
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        PosterPreviewAdapter adapter = (PosterPreviewAdapter) ((androidx.recyclerview.widget.RecyclerView)
                activity.findViewById(R.id.preview)).getAdapter();
        activity.onEntityClick(adapter.getEntity(30423));
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
