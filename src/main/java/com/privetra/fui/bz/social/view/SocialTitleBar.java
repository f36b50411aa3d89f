/*
 * Title bar for the social screens. It inflates its layout, wires the search, help and avatar
 * buttons to tracked navigation, and hosts a StatusPopup that opens when the bar is tapped. On
 * attach, the bar becomes tappable only if an account is logged in. Callers receive the popup's
 * selection and visibility changes through its publishers. The bar also scales the avatar button
 * five seconds after creation, plays a shop animation on request and loads a round avatar.
 */
package com.privetra.fui.bz.social.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.setting.CourseActivity;
import com.privetra.fui.bz.social.main.search.SearchActivity;
import com.privetra.fui.bz.social.main.status.StatusPopup;
import com.privetra.fui.splash.welcome.WelcomeActivity;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.image.CircleTransform;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import io.reactivex.subjects.PublishSubject;

public class SocialTitleBar extends RelativeLayout {
	private final StatusPopup statusHelper = new StatusPopup(this);
	private View shopView;

	/**
	 * Calling getContext() in a field initializer works because Java runs field initializers after
	 * the super constructor has stored the context.
	 */
	private final Animation shopAnimation = AnimationHelper.loadScaledAnimation(getContext(), R.anim.shopping);

	public SocialTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.social_title, this, true);

		setBackgroundColor(UiHelper.getColor(R.color.title_bar));

		findViewById(R.id.title_search).setOnClickListener(v -> onSearchClick(context, v));
		findViewById(R.id.title_help).setOnClickListener(v -> onHelpClick(context, v));

		shopView = findViewById(R.id.title_shop);

		View menu = findViewById(R.id.title_menu);
		menu.setOnClickListener(v -> onMenuClick(context, v));

		postDelayed(() -> animateView(menu), 5000);
	}

	private static void onSearchClick(Context context, View v) {
		// Returns silently when this feature is reported blocked, so neither the event nor the
		// navigation happens.
		if (AppPreferences.isFeatureBlocked(context, new int[]{132})) {
			return;
		}

		EventTracker.track(context, ButtonType.HSearch);
		SearchActivity.start(context);
	}

	private static void onHelpClick(Context context, View v) {
		EventTracker.track(context, ButtonType.HHelp);
		// The cast requires the bar to be created with an Activity as its context; onMenuClick
		// needs the same.
		CourseActivity.start((Activity) context);
	}

	private void onMenuClick(Context context, View v) {
		EventTracker.track(context, ButtonType.HAvatar);
		WelcomeActivity.startWithTransition((Activity) context, (View) getParent());
	}

	private void animateView(final View view) {
		if (view == null) {
			return;
		}

		view.startAnimation(AnimationHelper.createScaleAnimation(getContext()));
	}

	public void setTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(title);
	}

	public PublishSubject<Integer> getOrderChangePublisher() {
		return statusHelper.getSelectionPublisher();
	}

	public PublishSubject<Boolean> getVisibilityChangePublisher() {
		return statusHelper.getVisibilityPublisher();
	}

	/**
	 * Hiding also clears the bar's click listener, so taps on the bar stop toggling the popup.
	 */
	public void setUnfoldVisible(boolean visible) {
		View button = findViewById(R.id.unfold);
		button.setVisibility(visible ? VISIBLE : GONE);

		if (!visible) {
			setOnClickListener(null);
			return;
		}

		setOnClickListener(view -> onUnfoldClick(view));
	}

	private void onUnfoldClick(View v) {
		EventTracker.track(getContext(), ButtonType.HTitle);
		statusHelper.toggle();
	}

	public boolean dismissStatus() {
		return statusHelper.dismissAndWasShowing();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		setUnfoldVisible(AccountManager.getInstance().isLoggedIn());
	}

	public void playShopAnimation() {
		if (shopView == null) {
			return;
		}

		// The animation plays only while the shop view is visible; a hidden or gone shop button
		// gets none.
		if (shopView.getVisibility() != VISIBLE) {
			return;
		}

		shopView.startAnimation(shopAnimation);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void loadAvatar(UserEntity entity) {
		ImageView menu = (ImageView) findViewById(R.id.title_menu);
		// The default icon is set first, so a null entity leaves that icon in place.
		menu.setImageResource(R.drawable.ic_v_leonardo_da_vinci_icon);

		if (entity == null) {
			return;
		}

		// The image is fetched at 28 dp square and cropped to a circle by CircleTransform to fit
		// the menu button.
		int size = DisplayUtil.dpToPx(28);
		PicassoHolder.picassoFallback.load(AccountManager.getAvatarUrl(entity))
				.resize(size, size)
				.transform(new CircleTransform())
				.into(menu);
	}
}
