/*
 * Builds and shows a dialog pinned to the bottom of the screen from settings collected in the
 * nested Builder. Callers chain setters and then call create() or show(). The BottomDialog
 * constructor at once inflates the layout, binds the icon, title, content, custom view and two
 * buttons, and stores the resulting Dialog back on the Builder. The Builder is shared state: the
 * click lambdas read its listeners and flags when a button is tapped, not when the dialog is
 * built, while texts, icon and custom view are copied into the views only at construction.
 * Cancelability decides both whether the cancel button is visible and what confirm does after its
 * listener runs.
 */
package com.privetra.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.common.widget.eatanimate.PsdLoadingView;
import com.privetra.fui.R;

/**
 * The protected view fields point at the views inflated by the most recent createDialog call, so
 * subclasses can reach them after construction.
 */
public class BottomDialog
{
    protected TextView contentView;
    protected FrameLayout customView;
    protected TextView cancelButton, confirmButton;
    protected ImageView iconView;
    protected TextView titleView;
    /**
     * Shared with the button lambdas, and its dialog field is filled by the constructor.
     */
    protected final Builder builder;

    public final Builder getBuilder()
    {
        return builder;
    }

    /**
     * The Dialog is built here, before show() is ever called. A Builder that is reused for a
     * second create() has its dialog field overwritten by the newer Dialog.
     */
    protected BottomDialog(Builder builder)
    {
        this.builder = builder;
        this.builder.dialog = createDialog(builder);
    }

    /**
     * Does nothing if no Dialog was built, and otherwise shows the Dialog held by the Builder.
     */
    public void show()
    {
        if (builder != null && builder.dialog != null) {
            builder.dialog.show();
        }
    }

    private Dialog createDialog(final Builder builder)
    {
        // The root is inflated with a null parent, so its own layout params are dropped and the
        // window size is set explicitly further down.
        final Dialog dialog = new Dialog(builder.context, R.style.BottomDialogs);
        View rootView = LayoutInflater.from(builder.context).inflate(R.layout.lib_upgrade_bottom_dialog, null);
        iconView = (ImageView) rootView.findViewById(R.id.bottomDialog_icon);
        titleView = (TextView) rootView.findViewById(R.id.bottomDialog_title);
        contentView = (TextView) rootView.findViewById(R.id.bottomDialog_content);
        customView = (FrameLayout) rootView.findViewById(R.id.bottomDialog_custom_view);
        cancelButton = (TextView) rootView.findViewById(R.id.bottomDialog_cancel);
        confirmButton = (TextView) rootView.findViewById(R.id.bottomDialog_ok);
        // Tapping the loading indicator toggles it, and each confirm tap starts it.
        final PsdLoadingView loading = (PsdLoadingView) rootView.findViewById(R.id.loading);
        loading.setOnClickListener(v -> loading.toggle());
        // The icon is made visible only when a drawable was supplied; otherwise it keeps the
        // visibility the layout declares.
        if (builder.iconDrawable != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(builder.iconDrawable);
        }
        // A null title or content leaves whatever text the layout defines.
        if (builder.title != null) {
            titleView.setText(builder.title);
        }
        if (builder.content != null) {
            contentView.setText(builder.content);
        }
        // The view is detached from its old parent; the parent's other children stay.
        if (builder.customView != null) {
            // remove this customView from it's parent first.
            // otherwise test if it's not dismiss , it will crash when show dialog again.
            if (builder.customView.getParent() != null) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            customView.addView(builder.customView);
            // setCustomView zeroes all four paddings and no Builder setter changes them, so this
            // padding is zero unless a subclass assigns the protected fields.
            customView.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom);
        }
        if (builder.okText != null) {
            confirmButton.setText(builder.okText);
        }
        // Confirm is always shown, whether or not okText was set.
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(v -> {
            loading.start();

            if (builder.okListener != null) {
                builder.okListener.onClick(BottomDialog.this);
            }
            // A non-cancelable dialog never dismisses from confirm: the button locks into a
            // disabled grey waiting state and autoDismiss is ignored. The dialog stays up until
            // something dismisses the Dialog stored on the Builder.
            if (!builder.cancelable) {
                confirmButton.setEnabled(false);
                // The grey is the framework darker_gray color, read through the builder's context.
                confirmButton.setTextColor(getBuilder().context.getResources().getColor(android.R.color.darker_gray));
                confirmButton.setText(R.string.upgrade_waiting_hint);
            } else if (builder.autoDismiss) {
                dialog.dismiss();
            }
        });
        if (builder.cancelText != null) {
            cancelButton.setText(builder.cancelText);
        }
        // Hiding cancel matches setCancelable below, which also stops the back key and outside
        // touches from closing a non-cancelable dialog.
        cancelButton.setVisibility(builder.cancelable ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> {
            if (builder.cancelListener != null) {
                builder.cancelListener.onClick(BottomDialog.this);
            }
            // Cancel dismisses whenever autoDismiss is set, but the button is only visible on
            // cancelable dialogs.
            if (builder.autoDismiss) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(rootView);
        // Each dismissal, whether from a button, the back key or code, is passed to the dismiss
        // listener with the Dialog rather than this BottomDialog.
        dialog.setOnDismissListener(dialog1 -> {
            if (builder.dismissListener != null) {
                builder.dismissListener.onDismiss(dialog1);
            }
        });

        dialog.setCancelable(builder.cancelable);
        // Full width, height wrapped to content, anchored to the bottom edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    public interface ClickListener
    {
        void onClick(BottomDialog dialog);
    }

    public interface DismissListener
    {
        void onDismiss(DialogInterface dialog);
    }

    /**
     * Defaults to cancelable and auto-dismissing, and every setter returns the same Builder for
     * chaining.
     */
    public static class Builder
    {
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence cancelText;
        protected CharSequence okText;
        protected ClickListener okListener;
        protected ClickListener cancelListener;
        protected DismissListener dismissListener;
        protected boolean autoDismiss;
        protected boolean cancelable;
        protected Drawable iconDrawable;
        protected View customView;
        protected int paddingLeft, paddingTop, paddingRight, paddingBottom;
        protected Context context;
        protected Dialog dialog;

        public Builder(Context context)
        {
            this.context = context;
            this.cancelable = true;
            this.autoDismiss = true;
        }

        public Builder setTitle(CharSequence title)
        {
            this.title = title;
            return this;
        }

        /**
         * The resource variants resolve the string at once through the context, so an unknown id
         * throws here rather than when the dialog is built.
         */
        public Builder setTitleRes(int resId)
        {
            this.setTitle(context.getString(resId));
            return this;
        }

        public Builder setOkTextRes(int resId)
        {
            this.setOkText(context.getString(resId));
            return this;
        }

        public Builder setOkText(CharSequence text)
        {
            this.okText = text;
            return this;
        }

        public Builder setOkListener(ClickListener okListener)
        {
            this.okListener = okListener;
            return this;
        }

        public Builder setCancelTextRes(int resId)
        {
            this.setCancelText(context.getString(resId));
            return this;
        }

        public Builder setCancelText(CharSequence cancelText)
        {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelListener(ClickListener cancelListener)
        {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setDismissListener(DismissListener dismissListener)
        {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Inverted flag: passing true makes the dialog non-cancelable, which hides cancel and
         * turns confirm into a waiting state.
         */
        public Builder setNotCancelable(boolean value)
        {
            this.cancelable = !value;
            return this;
        }

        /**
         * Replaces any earlier custom view and resets its padding to zero; the view is taken out
         * of its current parent only when the dialog is built.
         */
        public Builder setCustomView(View customView)
        {
            this.customView = customView;
            this.paddingBottom = this.paddingLeft = this.paddingTop = this.paddingRight = 0;
            return this;
        }

        public BottomDialog create()
        {
            return new BottomDialog(this);
        }

        /**
         * Shorthand for create() followed by show(), returning the shown instance.
         */
        public BottomDialog show()
        {
            BottomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
