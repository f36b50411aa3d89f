/*
 * Binds the profile screen's view fields on ProfileFragment to views found under a layout root,
 * and clears them again. The constructor looks up every view by id at once, and unbind() releases
 * them, so each instance binds exactly once and unbinds at most once. The fragment's fields are
 * usable only between these two calls.
 */
package com.privetra.fui.bz.social.main.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.privetra.audio.ui.AudioBubble;
import com.privetra.common.widget.kenburnsview.miss.MissView;
import com.privetra.common.widget.loading.ColorLoadingView;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.view.FixableViewPager;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Target of the binding; it is set to null by unbind() to mark the bindings as cleared.
   */
  private ProfileFragment target;

  /**
   * Source must be the inflated root that holds every listed id. ButterKnife's findRequired*
   * helpers throw IllegalStateException when an id is missing or the view has another type, so a
   * layout change that drops or retypes one of these views fails here, while the screen is being
   * built.
   */
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", FixableViewPager.class);
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.p_a, "field 'avatar'", ImageView.class);
    target.clv = Utils.findRequiredViewAsType(source, R.id.clv, "field 'clv'", ColorLoadingView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'name'", TextView.class);
    target.fuiNo = Utils.findRequiredViewAsType(source, R.id.fui_no, "field 'fuiNo'", TextView.class);
    target.describe = Utils.findRequiredViewAsType(source, R.id.pro_des, "field 'describe'", TextView.class);
    target.likedCount = Utils.findRequiredViewAsType(source, R.id.liked_count, "field 'likedCount'", TextView.class);
    target.statusCount = Utils.findRequiredViewAsType(source, R.id.status_count, "field 'statusCount'", TextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'", TextView.class);
    target.followingCount = Utils.findRequiredViewAsType(source, R.id.following_count, "field 'followingCount'", TextView.class);
    target.notify = Utils.findRequiredViewAsType(source, R.id.pro_notify, "field 'notify'", ImageView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.pro_follow, "field 'follow'", ImageView.class);
    target.privateMessage = Utils.findRequiredViewAsType(source, R.id.pro_pm, "field 'privateMessage'", ImageView.class);
    // These three lookups use findRequiredView with no cast, so their fields stay plain View and
    // the layout may use any view class for them.
    target.setting = Utils.findRequiredView(source, R.id.pro_setting, "field 'setting'");
    target.vip = Utils.findRequiredView(source, R.id.pro_vip, "field 'vip'");
    target.history = Utils.findRequiredView(source, R.id.pro_history, "field 'history'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.missView = Utils.findRequiredViewAsType(source, R.id.miss_view, "field 'missView'", MissView.class);
    target.vipTag = Utils.findRequiredViewAsType(source, R.id.vip_tag, "field 'vipTag'", ShimmerFrameLayout.class);
    target.vipTagInner = Utils.findRequiredViewAsType(source, R.id.vip_tag_inner, "field 'vipTagInner'", ImageView.class);
    target.audioBubble = Utils.findRequiredViewAsType(source, R.id.audio_bubble, "field 'audioBubble'", AudioBubble.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind() throws, so callers must pair each binding with a single unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call fails at the check above.
    this.target = null;

    // Nulling every field releases the destroyed view tree from the fragment. After this, fragment
    // code that reads these fields gets null.
    target.viewpager = null;
    target.tablayout = null;
    target.avatar = null;
    target.clv = null;
    target.name = null;
    target.fuiNo = null;
    target.describe = null;
    target.likedCount = null;
    target.statusCount = null;
    target.followerCount = null;
    target.followingCount = null;
    target.notify = null;
    target.follow = null;
    target.privateMessage = null;
    target.setting = null;
    target.vip = null;
    target.history = null;
    target.title = null;
    target.missView = null;
    target.vipTag = null;
    target.vipTagInner = null;
    target.audioBubble = null;
  }
}
