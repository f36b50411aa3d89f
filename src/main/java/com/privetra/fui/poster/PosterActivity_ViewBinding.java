/*
 * Connects PosterActivity's views to the layout by id and routes their clicks to its handler
 * methods. The constructor looks up each view, casts it into the target's field, and for six views
 * attaches a debounced listener that calls the matching method. It keeps those six views so that
 * unbind can detach their listeners after clearing the fields, and a second unbind call throws.
 */
package com.privetra.fui.poster;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.privetra.fui.R;
import com.privetra.w.input.MaxCharEdit;
import com.privetra.w.round.RoundImage;

public class PosterActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the bindings as already
     * cleared.
     */
    private PosterActivity target;

    /**
     * view2 through view7 hold the clickable views bound below, in the same order, so that unbind
     * can remove their listeners.
     */
    private View view2;

    private View view3;

    private View view4;

    private View view5;

    private View view6;

    private View view7;

    /**
     * Runs once per activity instance, after setContentView has inflated the layout.
     */
    @UiThread
    public PosterActivity_ViewBinding(final PosterActivity target, View source) {
        this.target = target;

        View view;
        // The lookup throws if the layout has no view with this id; the description string is used
        // in that error message.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.root, "field 'root' and method 'root'");
        target.root = butterknife.internal.Utils.castView(view, R.id.root, "field 'root'", ViewGroup.class);
        view2 = view;
        // The debouncing listener skips rapid repeat clicks before calling the activity's handler.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.root(p0);
            }
        });
        target.previewList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.preview, "field 'previewList'", RecyclerView.class);
        target.textColors = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_colors, "field 'textColors'", RecyclerView.class);
        target.bgColors = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bg_colors, "field 'bgColors'", RecyclerView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.setting, "field 'setting' and method 'setting'");
        target.setting = butterknife.internal.Utils.castView(view, R.id.setting, "field 'setting'", RoundImage.class);
        view3 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setting(p0);
            }
        });
        target.tools = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tools, "field 'tools'", ViewGroup.class);
        target.inputRoot = butterknife.internal.Utils.findRequiredView(source, R.id.input_root, "field 'inputRoot'");
        target.edit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", MaxCharEdit.class);
        target.animationView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.animation, "field 'animationView'", LottieAnimationView.class);
        // The me, child and designer views are bound only for their clicks, so they get no field
        // in the activity.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.me, "method 'me'");
        view4 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.me(p0);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.child, "method 'child'");
        view5 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.child(p0);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.designer, "method 'designer'");
        view6 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.designer(p0);
            }
        });
        // The confirm view calls resetInput, which takes no view argument.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.confirm, "method 'resetInput'");
        view7 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetInput();
            }
        });
    }

    /**
     * Can run only once per binding: a second call finds target null and throws.
     */
    @Override
    @CallSuper
    public void unbind() {
        PosterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.root = null;
        target.previewList = null;
        target.textColors = null;
        target.bgColors = null;
        target.setting = null;
        target.tools = null;
        target.inputRoot = null;
        target.edit = null;
        target.animationView = null;

        // Listeners are removed from the kept views so that they no longer reference the activity.
        view2.setOnClickListener(null);
        view2 = null;
        view3.setOnClickListener(null);
        view3 = null;
        view4.setOnClickListener(null);
        view4 = null;
        view5.setOnClickListener(null);
        view5 = null;
        view6.setOnClickListener(null);
        view6 = null;
        view7.setOnClickListener(null);
        view7 = null;
    }
}
