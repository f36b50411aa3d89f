package com.privetra.w.input;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mentions in a title: each "@name", a repeated one included, is marked where it stands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MentionEditTextTest {

    @Test
    public void repeatedMentionsAreEachMarked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MentionEditText input = new MentionEditText(activity, null);
        input.setMaxChar(40);
        input.setText("hi @ann and @ann, @bo-2 too");
        Editable text = input.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(3, spans.length);
        StringBuilder marked = new StringBuilder();
        for (ForegroundColorSpan span : spans) {
            marked.append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span)).append(' ');
        }
        assertEquals("3-7 12-16 18-23 ", marked.toString());
    }
}
