/*
 * A Butter Knife binding for PublishActivity. The constructor looks up four required views by id,
 * stores them into the activity's fields, and wires the audio_remove click to onAudioRemoved
 * through a debouncing listener. unbind clears those fields and the listener, and may be called
 * only once.
 */
package com.privetra.fui.bz.social.main;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetra.audio.ui.AudioBubble;
import com.privetra.audio.ui.RecordingView;
import com.privetra.fui.R;
import com.privetra.w.input.InputViewMention;

public class PublishActivity_ViewBinding implements Unbinder {
    private PublishActivity target;

    private View audioRemoveView;

    public PublishActivity_ViewBinding(final PublishActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view is missing or has the wrong type, so the layout
        // must contain all four ids.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", InputViewMention.class);
        target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", ImageView.class);
        target.audioBubble = Utils.findRequiredViewAsType(source, R.id.bubble, "field 'audioBubble'", AudioBubble.class);
        target.recordingView = Utils.findRequiredViewAsType(source, R.id.recode, "field 'recordingView'", RecordingView.class);

        // Kept in a field so that unbind can remove the click listener later.
        audioRemoveView = Utils.findRequiredView(source, R.id.audio_remove, "method 'onAudioRemoved'");
        audioRemoveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAudioRemoved(v);
            }
        });
    }

    @Override
    public void unbind() {
        PublishActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.thumb = null;
        target.audioBubble = null;
        target.recordingView = null;

        // Removing the listener stops a late click from reaching the activity after unbinding.
        audioRemoveView.setOnClickListener(null);
        audioRemoveView = null;
    }
}
