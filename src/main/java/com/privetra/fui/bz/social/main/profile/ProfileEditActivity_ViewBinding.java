/*
 * Connects ProfileEditActivity to its layout by looking up eight views by id into the activity's
 * fields and wiring the audio-remove button to onAudioRemoved. The button is kept in a field so
 * unbind() can detach its listener after clearing the activity's references. A second unbind()
 * call throws.
 */
package com.privetra.fui.bz.social.main.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetra.audio.ui.AudioBubble;
import com.privetra.audio.ui.RecordingView;
import com.privetra.fui.R;
import com.privetra.w.input.XEditText;

public class ProfileEditActivity_ViewBinding implements Unbinder {
    private ProfileEditActivity target;

    private View audioRemoveButton;

    public ProfileEditActivity_ViewBinding(ProfileEditActivity target, View source) {
        this.target = target;

        // Each lookup throws at bind time if its id is missing from the layout or the view has a
        // different type.
        target.nickname = Utils.findRequiredViewAsType(source, R.id.pro_name, "field 'nickname'", XEditText.class);
        target.describe = Utils.findRequiredViewAsType(source, R.id.pro_des, "field 'describe'", XEditText.class);
        target.mobile = Utils.findRequiredViewAsType(source, R.id.pro_mobile, "field 'mobile'", XEditText.class);
        target.identifyingTitle = Utils.findRequiredViewAsType(source, R.id.identifying_title, "field 'identifyingTitle'", TextView.class);
        target.identifyingInput = Utils.findRequiredViewAsType(source, R.id.identifying_code, "field 'identifyingInput'", XEditText.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'avatar'", ImageView.class);
        target.audioBubble = Utils.findRequiredViewAsType(source, R.id.bubble, "field 'audioBubble'", AudioBubble.class);
        target.recordingView = Utils.findRequiredViewAsType(source, R.id.recode, "field 'recordingView'", RecordingView.class);
        View view;
        // The method name in the description appears in the error message if the audio-remove view
        // is missing.
        audioRemoveButton = Utils.findRequiredView(source, R.id.audio_remove, "method 'onAudioRemoved'");
        view = audioRemoveButton;
        // DebouncingOnClickListener drops clicks that follow too closely on a previous one, so
        // rapid taps do not call onAudioRemoved twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAudioRemoved(v);
            }
        });
    }

    @Override
    public void unbind() {
        ProfileEditActivity target = this.target;
        // The first unbind sets target to null, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nickname = null;
        target.describe = null;
        target.mobile = null;
        target.identifyingTitle = null;
        target.identifyingInput = null;
        target.avatar = null;
        target.audioBubble = null;
        target.recordingView = null;

        // Detaching the listener stops the button's click handler from holding the activity after
        // unbinding.
        audioRemoveButton.setOnClickListener(null);
        audioRemoveButton = null;
    }
}
