/*
 * Base activity that replaces the support action bar's title with a custom layout holding a title
 * and up to three image buttons. onCreate styles the bar, inflates the custom view and caches the
 * title, then wires the home, more and second more buttons; every click first passes a throttle.
 * Subclasses steer it through hooks: visibility flags, icon resource ids and the onHomeAction,
 * onMoreAction and onMore1Clicked handlers. When no support action bar exists, all of this is
 * skipped and the title and more views stay null.
 */
package com.privetra.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.privetra.common.R;
import com.privetra.common.image.Throttle;
import com.privetra.track.analytics.EventTracker;

import java.util.concurrent.TimeUnit;

public abstract class ToolbarActivity extends AnimActivity {
    /**
     * Cached title view from the custom layout; null when there is no support action bar.
     */
    private TextView titleText;
    /**
     * More button view, assigned in setupMoreOption; onCreateOptionsMenu reads it to refresh the
     * icon.
     */
    private ImageView moreOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bar is styled before the custom view is added, so custom display is already enabled
        // when setupCustomView inflates the layout.
        super.onCreate(savedInstanceState);
        styleActionBar();
        setupCustomView();
    }

    @Override
    public void setTitle(int titleId) {
        // Routes resource titles to the custom title view, because styleActionBar turns off the
        // default title.
        setTitleText(getString(titleId));
    }

    /**
     * Needs a support action bar, because titleText is only assigned in setupCustomView.
     */
    protected void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Assumes the custom view's direct parent is a Toolbar, or the cast throws. The title view is
     * cached before setupOptions() wires the buttons.
     */
    private void setupCustomView() {
        final ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setCustomView(R.layout.view_actionbar);

        final View customView = actionBar.getCustomView();
        final Toolbar toolbar = (Toolbar) customView.getParent();
        // Removes the toolbar's start and end content insets so the custom layout reaches both
        // edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        titleText = (TextView) customView.findViewById(R.id.title_text);

        // Buttons are wired only after the custom view and title exist; subclasses can override
        // setupOptions.
        setupOptions();
    }

    /**
     * Looks the custom view up again instead of taking it as a parameter, and returns early if it
     * is absent.
     */
    protected void setupOptions() {
        final ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }

        final View customView = actionBar.getCustomView();
        if (null == customView) {
            return;
        }

        setupHomeOption(customView);
        setupMoreOption(customView);
        setupMore1Option(customView);
    }

    protected void styleActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }

        // Hides the default title, shows the custom view and takes the background from the
        // title_bar color resource.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.title_bar)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // moreOption is null until setupOptions() has run, so the default menu handling applies
        // until then. Afterwards the icon is refreshed from getMoreIconResId each time the menu is
        // created.
        if (null == moreOption) {
            return super.onCreateOptionsMenu(menu);
        }

        moreOption.setImageResource(getMoreIconResId());
        return true;
    }

    private void setupHomeOption(View customView) {
        final ImageView homeIcon = (ImageView) customView.findViewById(R.id.option_home);

        // A hidden home button gets no icon and no click listener.
        if (isHomeHidden()) {
            homeIcon.setVisibility(View.GONE);
        } else {
            homeIcon.setVisibility(View.VISIBLE);
            homeIcon.setImageResource(getHomeIconResId());
            homeIcon.setOnClickListener(this::onHomeClick);
        }
    }

    private void onHomeClick(View v) {
        // Uses the throttle's default overload, so rapid repeated taps on home are dropped by that
        // rule.
        if (Throttle.getInstance().isThrottled(v)) {
            return;
        }

        // The cancel event is tracked before the subclass action runs, whatever that action
        // returns.
        EventTracker.trackEvent(this, "page_cancel", getPageName());
        onHomeAction(v);
    }

    private void setupMoreOption(View view) {
        moreOption = (ImageView) view.findViewById(R.id.option_more);
        // The icon is set before the visibility check, so even a hidden button carries it.
        moreOption.setImageResource(getMoreIconResId());

        if (isMoreHidden()) {
            moreOption.setVisibility(View.GONE);
        } else {
            moreOption.setVisibility(View.VISIBLE);
            moreOption.setOnClickListener(this::onMoreClick);
        }
    }

    private void onMoreClick(View view) {
        // Passes a 2 second interval to the throttle, unlike the home and third buttons, which use
        // its default overload.
        if (Throttle.getInstance().isThrottled(view, 2L, TimeUnit.SECONDS)) {
            return;
        }

        // The confirm event is tracked before onMoreAction runs.
        EventTracker.trackEvent(this, "page_confirm", getPageName());
        onMoreAction(view);
    }

    private void setupMore1Option(View view) {
        final ImageView optionMore1 = (ImageView) view.findViewById(R.id.option_more_1);
        // isMore1Hidden defaults to true, so this button stays gone unless a subclass returns
        // false.
        if (isMore1Hidden()) {
            optionMore1.setVisibility(View.GONE);
        } else {
            optionMore1.setVisibility(View.VISIBLE);
            optionMore1.setImageResource(getMore1IconResId());
            optionMore1.setOnClickListener(this::handleMore1Click);
        }
    }

    /**
     * Unlike home and more, this click records no tracking event.
     */
    private void handleMore1Click(View view) {
        if (Throttle.getInstance().isThrottled(view)) {
            return;
        }
        onMore1Clicked(view);
    }

    protected abstract boolean onHomeAction(View view);

    protected abstract boolean onMoreAction(View view);

    /**
     * Does nothing by default; called only after a third-button click passes the throttle.
     */
    protected void onMore1Clicked(View view) {

    }

    /**
     * Null until setupOptions() has wired the custom view.
     */
    protected ImageView getMoreOption() {
        return moreOption;
    }

    protected boolean isHomeHidden() {
        return false;
    }

    protected boolean isMoreHidden() {
        return false;
    }

    protected boolean isMore1Hidden() {
        return true;
    }

    /**
     * Returns true only when an action bar exists and was hidden before show() was called.
     */
    protected boolean showActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar && !actionBar.isShowing()) {
            actionBar.show();
            return true;
        }

        return false;
    }

    /**
     * Returns true only when an action bar exists and was showing before hide() was called.
     */
    protected boolean hideActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar && actionBar.isShowing()) {
            actionBar.hide();
            return true;
        }

        return false;
    }

    protected void setTranslucentActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }

        // The same drawable is used for both the normal and the stacked background.
        final ColorDrawable transparent = new ColorDrawable(Color.parseColor("#33000000"));
        actionBar.setBackgroundDrawable(transparent);
        actionBar.setStackedBackgroundDrawable(transparent);
    }

    /**
     * Read once during setup and again each time onCreateOptionsMenu runs after setup.
     */
    protected int getMoreIconResId() {
        return R.drawable.ic_v_check_white;
    }

    protected int getHomeIconResId() {
        return R.drawable.ic_v_clear_white;
    }

    protected int getMore1IconResId() {
        return R.drawable.ic_v_rate1;
    }
}
