package com.privetra.common.widget.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.privetra.fui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The editor's card frame: the photo goes into the card, with the greeting and signature hints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardViewTest {

    @Test
    public void photoFillsTheCardWithHints() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardView card = new CardView(activity, null);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        card.setImage(photo, 1080, 1080);

        assertNotNull(card.findViewById(R.id.card_image).getBackground());
        EditText signature = card.findViewById(R.id.card_signature);
        assertEquals(activity.getString(R.string.card_view_signature), signature.getHint().toString());
    }
}
