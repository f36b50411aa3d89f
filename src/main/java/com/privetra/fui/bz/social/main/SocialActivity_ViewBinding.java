/*
 * Looks up six views by id in the given root and assigns them to SocialActivity's fields.
 * findRequiredView and findRequiredViewAsType fail when a view is missing or has the wrong type.
 * unbind nulls those fields again and can run only once.
 */
package com.privetra.fui.bz.social.main;

import android.view.View;

import butterknife.Unbinder;

import com.privetra.blur.blurview.blur.QQBlurView;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.profile.ProfileFragment;
import com.privetra.fui.bz.social.main.status.StatusFragment;
import com.privetra.fui.bz.social.view.bottom.BottomNavigation;

public class SocialActivity_ViewBinding implements Unbinder {
    private SocialActivity target;

    /**
     * Each lookup's message string names the field, so a failure points to the view that is
     * missing.
     */
    public SocialActivity_ViewBinding(SocialActivity target, View source) {
        this.target = target;

        target.shadowLine = butterknife.internal.Utils.findRequiredView(source, R.id.shadow_line, "field 'shadowLine'");
        target.bottomNavigationBlur = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.blur, "field 'bottomNavigationBlur'", QQBlurView.class);
        target.bottomNavigation = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.social_bottom_navigation, "field 'bottomNavigation'", BottomNavigation.class);
        target.bottomNavigationTexts = butterknife.internal.Utils.findRequiredView(source, R.id.sb_navigation_text, "field 'bottomNavigationTexts'");
        target.statusFragment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.status_fragment, "field 'statusFragment'", StatusFragment.class);
        target.profileFragment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profile_fragment, "field 'profileFragment'", ProfileFragment.class);

    }

    /**
     * Clearing this.target first makes a second unbind throw IllegalStateException; the target's
     * view fields are then set to null.
     */
    @Override
    public void unbind() {
        SocialActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.shadowLine = null;

        target.bottomNavigationBlur = null;

        target.bottomNavigation = null;

        target.bottomNavigationTexts = null;

        target.statusFragment = null;

        target.profileFragment = null;
    }

}
