/*
 * Data-binding base for an options layout with four text views, click handlers for the video,
 * group, label and VIP entries, and a label string. The constructor takes the views in the order
 * VIP, label, demo text, demo video. Subclasses keep setter values in the protected fields and
 * apply them to the views when bindings run.
 */
package com.privetra.fui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class DemoOptionsBinding extends ViewDataBinding {

    public final TextView demoTextView;
    public final TextView demoVideoView;
    public final TextView labelView;
    public final TextView vipView;
    protected View.OnClickListener videoClickListener;
    protected View.OnClickListener groupClickListener;
    protected View.OnClickListener labelClickListener;
    protected String label;
    protected View.OnClickListener vipClickListener;

    protected DemoOptionsBinding(Object bindingComponent, View root, int localFieldCount, TextView vipView, TextView labelView, TextView demoTextView, TextView demoVideoView) {
        super(bindingComponent, root, localFieldCount);
        this.demoTextView = demoTextView;
        this.demoVideoView = demoVideoView;
        this.labelView = labelView;
        this.vipView = vipView;
    }

    public abstract void setVideoClickListener(View.OnClickListener listener);

    public abstract void setGroupClickListener(View.OnClickListener listener);

    public abstract void setLabel(String label);

    public abstract void setVipClickListener(View.OnClickListener listener);
}
