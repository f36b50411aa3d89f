/*
 * Supplies the pages of the profile ViewPager, one per entry in tabs. Each page is a BaseView that
 * is itself the page object. instantiateItem creates it on first use and caches it in the caller's
 * map by position. destroyItem only detaches the view, so a later instantiateItem re-adds the same
 * cached instance, with its arguments set only once.
 */
package com.privetra.fui.bz.social.main.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.privetra.account.entity.UserEntity;
import com.privetra.fui.bz.social.main.base.BaseView;
import com.privetra.fui.bz.social.main.flow.FlowFragment;
import com.privetra.fui.bz.social.main.flow.LikedFlowFragment;
import com.privetra.fui.bz.social.main.flow.UnlikedFlowFragment;

import java.util.List;
import java.util.Map;

class ProfilePagerAdapter extends PagerAdapter {
  private final Activity activity;
  private final boolean isSelf;
  private final UserEntity user;
  private final List<ProfileTab> tabs;
  private final Map<Integer, BaseView> fragments;

  ProfilePagerAdapter(Activity activity, boolean isSelf, UserEntity user,
      List<ProfileTab> tabs, Map<Integer, BaseView> fragments) {
    this.activity = activity;
    this.isSelf = isSelf;
    this.user = user;
    this.tabs = tabs;
    this.fragments = fragments;
  }

  @Override
  public boolean isViewFromObject(View p1, Object p2) {
    // Pages are the views themselves, so an identity comparison is enough.
    return p1 == p2;
  }

  @Override
  public int getCount() {
    return tabs.size();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The view stays in the fragments map, so it can be re-attached without being rebuilt.
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    BaseView fragment = fragments.get(position);
    if (fragment == null) {
      // Position is matched against each tab's type field, and the matching tab's index picks the
      // page class. Index 1 gives LikedFlowFragment, 3 gives UnlikedFlowFragment, and anything
      // else, including -1 for no match, gives FlowFragment.
      int type = ProfileTab.findTabIndex(position, tabs);
      if (type == 1) {
        fragment = new LikedFlowFragment(activity);
      } else if (type == 3) {
        fragment = new UnlikedFlowFragment(activity);
      } else {
        fragment = new FlowFragment(activity);
      }

      Bundle bundle = new Bundle();
      bundle.putSerializable("user", user);
      // "type" is always 1. The tab-derived value goes into "subtype" as a long.
      bundle.putInt("type", 1);
      // Another user's flow uses its own subtype
      if (type == 1 && !isSelf) {
        type = 11;
      }
      bundle.putLong("subtype", type);
      // needLogin is false only for subtype 11, which is the liked page of a profile other than
      // one's own. Every other page gets true.
      bundle.putBoolean("needLogin", type != 11);
      fragment.setArguments(bundle);
      fragments.put(position, fragment);
    }
    container.addView(fragment);
    return fragment;
  }
}
