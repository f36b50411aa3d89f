/*
 * Binding implementation in which each setter stores its value, sets a bit in dirtyFlags and
 * requests a rebind. executeBindings takes and clears the flags under the lock and applies only
 * the changed values. The bits are 1 for the video listener, 2 for the label listener, 4 for the
 * group listener, 8 for the label text, 32 for the VIP listener and 64 for a full refresh, which
 * also sets the fixed strings for the VIP, group, demo text and demo video views.
 */
package com.privetra.fui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.privetra.fui.R;

public class DemoOptionsBindingImpl extends DemoOptionsBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds = null;
    private final ScrollView scrollView;
    private final TextView groupView;
    /**
     * Holds -1 only until the constructor's markAllDirty sets it to 64. Any non-zero value means
     * bindings are pending.
     */
    private long dirtyFlags = -1L;

    public DemoOptionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects 6 views from the root. The private constructor takes index 0 as the
        // scroll view, 1 as label, 2 as demo video, 3 as demo text, 4 as VIP and 5 as group.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }

    private DemoOptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[4], (TextView) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
        this.vipView.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.groupView = (TextView) bindings[5];
        this.groupView.setTag(null);
        this.labelView.setTag(null);
        this.demoTextView.setTag(null);
        this.demoVideoView.setTag(null);
        this.setRootTag(root);
        this.markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            // Setting only 64 is enough for a full refresh, because every mask tested in executeBindings()
            // includes 64.
            this.dirtyFlags = 64L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * Sets dirty bit 1. The id passed to notifyPropertyChanged is a separate property id, not the
     * dirty bit, and the same holds for the other setters.
     */
    @Override
    public void setVideoClickListener(View.OnClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }

        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setGroupClickListener(View.OnClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }

        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setVipClickListener(View.OnClickListener vipClickListener) {
        this.vipClickListener = vipClickListener;
        synchronized (this) {
            this.dirtyFlags |= 32;
        }

        this.notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Flags are swapped to zero under the lock before the fields are read, so a setter running at
     * the same time sets its bit again and gets another pass. Each mask combines a value's bit
     * with 64, so a full refresh reapplies every value. Example: after only setLabel, the flags
     * are 8; 8 & 72 is non-zero, so the label text is set, while 8 & 64 is zero, so the fixed
     * strings are skipped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        View.OnClickListener videoClickListener = this.videoClickListener;
        View.OnClickListener labelClickListener = this.labelClickListener;
        View.OnClickListener groupClickListener = this.groupClickListener;
        String label = this.label;
        View.OnClickListener vipClickListener = this.vipClickListener;
        long videoClickListenerDirtyFlags = dirtyFlags & 65L;
        long labelClickListenerDirtyFlags = dirtyFlags & 66L;
        long groupClickListenerDirtyFlags = dirtyFlags & 68L;
        long labelDirtyFlags = dirtyFlags & 72L;
        long vipClickListenerDirtyFlags = dirtyFlags & 96L;
        // The fixed resource strings are written only on a full refresh.
        if ((dirtyFlags & 64L) != 0L) {
            TextViewBindingAdapter.setText(this.vipView, this.vipView.getResources().getString(R.string.setting_join_vip));
            TextViewBindingAdapter.setText(this.groupView, this.groupView.getResources().getString(R.string.setting_join_group));
            TextViewBindingAdapter.setText(this.demoTextView, this.demoTextView.getResources().getString(R.string.setting_demo_text));
            TextViewBindingAdapter.setText(this.demoVideoView, this.demoVideoView.getResources().getString(R.string.setting_demo_video));
        }

        if (vipClickListenerDirtyFlags != 0L) {
            this.vipView.setOnClickListener(vipClickListener);
        }

        if (groupClickListenerDirtyFlags != 0L) {
            this.groupView.setOnClickListener(groupClickListener);
        }

        if (labelClickListenerDirtyFlags != 0L) {
            this.labelView.setOnClickListener(labelClickListener);
        }

        if (labelDirtyFlags != 0L) {
            TextViewBindingAdapter.setText(this.labelView, label);
        }

        if (videoClickListenerDirtyFlags != 0L) {
            this.demoVideoView.setOnClickListener(videoClickListener);
        }

    }
}
