/*
 * Shows one user's profile page, either the signed-in account's own or another user's, as a custom
 * view. It builds a collapsing header, a tab pager of per-tab BaseView pages and the action
 * buttons. setUpProfile must run once after arguments are set: it reads the "user" entity,
 * registers LiveData observers and builds tabs, clicks and header views, all of which read the
 * shared user field. Later changes come in through onUserChanged, onPublished, the like and
 * removal observers and relation callbacks; each edits the user's counters in place and redraws
 * only the affected views. Page callbacks forward refresh, resume and blur-target requests to the
 * page views stored by position.
 */
package com.privetra.fui.bz.social.main.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.privetra.fui.biz.social.main.action.LikeEvent;
import com.privetra.fui.biz.social.main.action.SocialEvents;
import com.privetra.fui.biz.social.main.action.StatusRemovedEvent;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.privetra.account.login.LoginChecker;
import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.audio.ui.AudioBubble;
import com.privetra.common.image.ClickThrottle;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.DateUtil;
import com.privetra.common.image.MathUtils;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.kenburnsview.miss.MissView;
import com.privetra.common.widget.loading.ColorLoadingView;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.model.StatusCopy;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.adapter.StatusHolder;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.biz.social.main.action.RelationManager;
import com.privetra.fui.bz.social.main.base.BaseView;
import com.privetra.fui.bz.social.main.message.MessageActivity;
import com.privetra.fui.bz.social.main.message.MessageFragment;
import com.privetra.fui.bz.social.main.message.PMDetailActivity;
import com.privetra.fui.bz.social.main.profile.avatar.AvatarPreviewer;
import com.privetra.fui.bz.social.model.BaseModeEvent;
import com.privetra.fui.bz.social.view.FixableViewPager;
import com.privetra.fui.bz.user.events.UserChangeReceiver;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both page and tab listeners point at this view; only onPageSelected and onPageScrollStateChanged
 * do work, the tab callbacks are empty.
 */
public class ProfileFragment extends BaseView implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Read once from application resources when the view is built; its alpha is the ceiling that
     * onAppBarScrolled scales the toolbar and title fade against.
     */
    private final int titleColor = FuiApplication.getInstance().getResources().getColor(R.color.title_bar);

    @BindView(R.id.tablayout)
    TabLayout tablayout;

    @BindView(R.id.audio_bubble)
    public AudioBubble audioBubble;

    @BindView(R.id.miss_view)
    MissView missView;

    @BindView(R.id.viewpager)
    FixableViewPager viewpager;

    @BindView(R.id.p_a)
    ImageView avatar;

    @BindView(R.id.tv_user_name)
    TextView name;

    @BindView(R.id.pro_des)
    TextView describe;

    @BindView(R.id.follower_count)
    TextView followerCount;

    @BindView(R.id.following_count)
    TextView followingCount;

    @BindView(R.id.status_count)
    TextView statusCount;

    @BindView(R.id.liked_count)
    TextView likedCount;

    @BindView(R.id.pro_history)
    View history;

    @BindView(R.id.pro_setting)
    View setting;

    @BindView(R.id.pro_pm)
    ImageView privateMessage;

    @BindView(R.id.pro_follow)
    ImageView follow;

    @BindView(R.id.pro_notify)
    ImageView notify;

    @BindView(R.id.fui_no)
    TextView fuiNo;

    @BindView(R.id.title_text)
    TextView title;

    @BindView(R.id.clv)
    ColorLoadingView clv;

    @BindView(R.id.pro_vip)
    View vip;

    @BindView(R.id.vip_tag)
    ShimmerFrameLayout vipTag;

    @BindView(R.id.vip_tag_inner)
    public ImageView vipTagInner;

    private UserEntity user;

    /**
     * Page views keyed by pager position; the map is handed to ProfilePagerAdapter, and
     * getFragment, onLoad, onUserChanged and onStatusUpdated only read from it, so a position
     * without an entry is skipped.
     */
    private final Map<Integer, BaseView> tabFragments = new HashMap<>();

    private final ProfileTab publishTab = new ProfileTab(1, 0, R.drawable.ic_pen_feather, R.string.tab_publish_self);

    private final ProfileTab commentTab = new ProfileTab(2, 1, R.drawable.s_ic_comment, R.string.tab_comment);

    private final ProfileTab likeTab = new ProfileTab(3, 2, R.drawable.s_ic_heart_grey, R.string.tab_like);

    /**
     * Ordered tab list built by setUpTabs and shared with the adapter and tab layout, so its order
     * is the page order.
     */
    private final List<ProfileTab> tabs = new ArrayList<>();

    public ProfileFragment(Context context) {
        super(context);
    }

    public ProfileFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_user_profile;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Observers added with observeForever stay registered until removed, so leaving the window
        // must remove them or they keep updating this view.
        unregisterObservers();
    }

    /**
     * Order matters: readArguments sets user first, because isSelfProfile, the observers and every
     * tab and header step read it.
     */
    public void setUpProfile() {
        readArguments();
        registerObservers();
        setUpTabs();
    }

    /**
     * The publish tab is always first; comment and like tabs are added only on the own profile, so
     * another user's profile has one page. For another user a missing user entity is fatal here,
     * because the adapter and header need it.
     */
    private void setUpTabs() {
        tabs.add(publishTab);
        if (isSelfProfile()) {
            tabs.add(commentTab);
            tabs.add(likeTab);
        } else {
            if (user == null) {
                throw new RuntimeException("No user:" + getActivity() + ", args:" + getArguments() + ", u:" + AccountManager.getInstance().getCurrentUser());
            }
        }
        // Keeps every page alive, e.g. three tabs give a limit of three, so entries in
        // tabFragments are not torn down while swiping.
        viewpager.setOffscreenPageLimit(tabs.size());
        viewpager.setAdapter(new ProfilePagerAdapter(getActivity(), isSelfProfile(), user, tabs, tabFragments));
        viewpager.addOnPageChangeListener(this);
        if (isSelfProfile()) {
            privateMessage.setVisibility(GONE);
        }
        updateFollowButton();
        setUpToolbar(this);
        bindClicks(this);
        setUpTabLayout();
        updateTabVisibility();
        refreshViews();

        // The header image is a bundled bitmap, not taken from the user.
        missView.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.balance_head));

        // Deferred so the pager has had a chance to create its pages. aimBlurAt returns
        // quietly if position 0 has no entry yet.
        post(() -> aimBlurAtFirstTab());
    }

    private void aimBlurAtFirstTab() {
        aimBlurAt(0);
    }

    /**
     * The icon shows add or remove from the current relation. Non-admins see the button only when
     * the user is followable; admins keep whatever visibility it had. On the own profile it is
     * hidden in every case because that check runs last.
     */
    private void updateFollowButton() {
        boolean canFollow = RelationManager.isFollowable(user);
        follow.setImageResource(canFollow ? R.drawable.ic_v_add_white : R.drawable.ic_v_remove);
        if (!AccountManager.getInstance().isAdmin()) {
            follow.setVisibility(canFollow ? VISIBLE : GONE);
        }
        if (isSelfProfile()) {
            follow.setVisibility(GONE);
        }
    }

    /**
     * RelationManager is synced even when user is null; only the local counter and button updates
     * need the entity.
     */
    private void updateRelationship(int relation) {
        RelationManager.syncFollowState(relation);
        if (user == null) {
            return;
        }
        // canFollow is read before relationship is set to relation, so it still reflects the old
        // state. If the user could be followed, the change was a follow and the count goes up by
        // one; otherwise it goes down by one. Swapping these two lines would invert the sign.
        user.followerCount = user.followerCount + (RelationManager.isFollowable(user) ? 1 : -1);
        user.relationship = relation;
        updateFollowerCount();
        updateFollowButton();
    }

    /**
     * group is the root used to find the follower and following areas, which have no bound fields.
     */
    private void bindClicks(View group) {
        privateMessage.setOnClickListener(v -> onPrivateMessageClick(v));
        follow.setOnClickListener(v -> onFollowClick(v));
        name.setOnClickListener(v -> onNameClick(v));
        notify.setOnClickListener(v -> onNotifyClick(v));
        avatar.setOnLongClickListener(v -> onAvatarLongClick(v));
        avatar.setOnClickListener(v -> onAvatarClick(v));
        setting.setOnClickListener(v -> onSettingClick(v));
        history.setOnClickListener(v -> onHistoryClick(v));
        vip.setOnClickListener(v -> onVipClick(v));
        group.findViewById(R.id.follower).setOnClickListener(v -> onFollowerClick(v));
        group.findViewById(R.id.following).setOnClickListener(v -> onFollowingClick(v));

        missView.setOnClickListener(v -> onMissViewClick(v));
    }

    private void onPrivateMessageClick(final View view) {
        if (user == null) {
            return;
        }
        if (AppPreferences.isFeatureBlocked(getContext(), new int[]{122})) {
            return;
        }
        EventTracker.track(getContext(), ButtonType.PPM);
        PMDetailActivity.start(getActivity(), user);
    }

    /**
     * The callback from followWithRelation passes the new relation into updateRelationship, which
     * adjusts the follower count and button.
     */
    private void onFollowClick(final View view) {
        if (AppPreferences.isFeatureBlocked(getContext(), new int[]{114})) {
            return;
        }
        EventTracker.track(getContext(), ButtonType.PFollow);
        RelationManager.getInstance().followWithRelation(
                user == null ? "" : user.inviteCode,
                relation -> updateRelationship(relation),
                this.user.relationship);
    }

    /**
     * Tapping the name on a logged-in session goes to requestReward, which itself returns at once
     * for non-admins; a failed login check only records the login event.
     */
    private void onNameClick(final View name) {
        if (LoginChecker.checkLogin()) {
            requestReward();
        } else {
            EventTracker.track(getContext(), ButtonType.PLogin);
        }
    }

    private void onNotifyClick(final View notify) {
        if (AppPreferences.isFeatureBlocked(getContext(), new int[]{143})) {
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        EventTracker.track(getContext(), ButtonType.PMessage);
        MessageActivity.start(getActivity());
    }

    // Only admins consume the long click on the avatar.
    private static boolean onAvatarLongClick(final View view) {
        if (!AccountManager.getInstance().isAdmin()) {
            return false;
        }
        return true;
    }

    /**
     * On the own profile a failed login check stops first; then the click opens profile editing
     * unless that feature is blocked. On another profile it only previews the avatar tied to the
     * user's invite code.
     */
    private void onAvatarClick(final View avatar) {
        if (isSelfProfile() && !LoginChecker.checkLogin()) {
            return;
        }
        if (user == null) {
            return;
        }
        if (isSelfProfile()) {
            if (AppPreferences.isFeatureBlocked(getContext(), new int[]{141})) {
                return;
            }
            EventTracker.track(getContext(), ButtonType.PEdit);
            openProfileEdit();

        } else {
            EventTracker.track(getContext(), ButtonType.PAvatar);
            AvatarPreviewer.getInstance().showWithTag(getActivity(), avatar, user.inviteCode, user.avatar);
        }
    }

    private void onSettingClick(final View view) {
        EventTracker.track(getContext(), ButtonType.PSetting);
        SettingActivity.start(getActivity());
    }

    private void onHistoryClick(final View view) {
        EventTracker.track(getContext(), ButtonType.PHistory);
        openGallery();
    }

    /**
     * Blocked-feature and login checks run before tracking, so blocked or logged-out taps are not
     * tracked.
     */
    private void onVipClick(final View view) {
        if (AppPreferences.isFeatureBlocked(getContext(), new int[]{142})) {
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        EventTracker.track(getContext(), ButtonType.PVip);
        // When fetchProducts returns true the pay screen opens at once; otherwise openPay is
        // handed over as its callback.
        if (ProductManager.getInstance().fetchProducts(getContext(), false, () -> openPay())) {
            PayActivity.start(getActivity());
        }
    }

    private void openPay() {
        PayActivity.start(getActivity());
    }

    private void onFollowerClick(final View view) {
        if (AppPreferences.isFeatureBlocked(getContext(), new int[]{119})) {
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        EventTracker.track(getContext(), ButtonType.PFollower);
        if (user == null) {
            return;
        }
        UserActivity.launchWithEntity(getActivity(), user, 2);
    }

    private void onFollowingClick(final View view) {
        if (AppPreferences.isFeatureBlocked(getContext(), new int[]{120})) {
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        EventTracker.track(getContext(), ButtonType.PFollowing);
        if (user == null) {
            return;
        }
        UserActivity.launchWithEntity(getActivity(), user, 3);
    }

    private void onMissViewClick(final View view) {
        // rapid clicks on the header reveal the pay entrance
        if (ClickThrottle.getInstance().isRapidClick(missView)) {
            // The pay entrance stays only until updateVipVisibility runs again, e.g. when
            // setVisibility(VISIBLE) is called, which hides it unless this is the own profile and
            // the pay icon is enabled.
            vip.setVisibility(VISIBLE);
            ToastUtils.showDebug("OPEN PAY ENTRANCE");
        }
    }

    /**
     * A null intent from the gallery factory shows a three-second toast and opens nothing.
     */
    private void openGallery() {
        Intent intent = GalleryActivity.createIntentWithFlag(getContext(), "");
        if (intent == null) {
            ToastUtils.showRes(getContext(), R.string.go_gallery_but_empty_toast, 3000);
            return;
        }
        intent.putExtra("key_need_deal_template", true);
        intent.putExtra("gallery_recovery_last_image", true);
        getActivity().startActivity(intent);
    }

    /**
     * Admin-only: shows the expiry dialog, runs its result through the permission transformer and
     * sends the chosen day count to sendReward.
     */
    private void requestReward() {
        if (!AccountManager.getInstance().isAdmin()) {
            return;
        }
        DialogHelper.showExpiry(getContext()).compose(PermissionUtils.resolve(getActivity())).subscribe(days -> sendReward(days));
    }

    /**
     * Zero or negative days, a missing user or an empty invite code all stop before the request;
     * the server response or the error text is shown as a toast.
     */
    private void sendReward(Integer days) {
        if (days < 1) {
            return;
        }
        if (user == null) {
            return;
        }
        String inviteCode = user.inviteCode;
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        FuiApi.getInstance().checkPrivilege(getContext(), days, inviteCode, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtils.showText(response);
            }

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    ToastUtils.showText(error.toString());
                }
            }
        });
    }

    private void setUpToolbar(final View root) {
        final Toolbar tb = root.findViewById(R.id.toolbar);
        AppBarLayout appBar = root.findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> onAppBarScrolled(tb, appBarLayout, i));
    }

    /**
     * Maps the app bar offset to a collapse fraction and drives the header image, loading ring,
     * title fade and toolbar colour from it, caching the last fraction in the toolbar tag.
     */
    private void onAppBarScrolled(final Toolbar tb, final AppBarLayout appBarLayout, final int verticalOffset) {
        // Runs from 0 when fully expanded to 1 when fully collapsed, e.g. offset -150 over a 300
        // range gives 0.5.
        float percent = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
        Object percentTag = tb.getTag();
        if ((percentTag instanceof Float) && MathUtils.isEqual(percent, (float) percentTag)) {
            // skip the updates below while the percent is unchanged, e.g. at the bottom
            return;
        }

        setMissViewVisibility(percent);

        if (clv != null && clv.getVisibility() == VISIBLE) {
            // The ring fills three times faster than the bar collapses: percent 0.1 gives 70, and
            // from one third upward the value is zero or negative.
            clv.setProgress((int) ((1 - 3 * percent) * 100));
        }

        tb.setTag(percent);
        // With a fully opaque title colour and percent 0.5, newAlpha is 127, the title alpha about
        // 0.5 and the toolbar gets that alpha on the same colour.
        int newAlpha = (int) (Color.alpha(titleColor) * percent);
        title.setAlpha(newAlpha / 255f);
        tb.setBackgroundColor(ColorUtils.replaceAlpha(newAlpha, titleColor));
    }

    private void setMissViewVisibility(float percent) {
        if (missView == null) {
            return;
        }
        if (MathUtils.isEqual(1, percent)) {
            missView.setVisibility(GONE);
        } else {
            if (missView.getVisibility() != VISIBLE) {
                missView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Linking to the pager creates default tabs, so they are removed and rebuilt from the tabs
     * list in the same order.
     */
    private void setUpTabLayout() {
        tablayout.addOnTabSelectedListener(this);
        tablayout.setupWithViewPager(viewpager);
        tablayout.removeAllTabs();
        for (ProfileTab tab : tabs) {
            TabLayout.Tab tabItem = tablayout.newTab();
            // Each tab asks FrequencyLimiter separately, so within one layout some tabs may get
            // text and others an icon.
            if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ProfileTabText)) {
                tabItem.setText(tab.order);
            } else {
                tabItem.setIcon(tab.titleRes);
            }
            tablayout.addTab(tabItem, tablayout.getTabCount());
        }
    }

    /**
     * Forwards loading to every stored page, so pages not yet created are not loaded here.
     */
    @Override
    public void onLoad() {
        for (BaseView f : tabFragments.values()) {
            f.onLoad();
        }
    }

    /**
     * Evaluated on every call rather than cached, so it follows the current user field and
     * arguments.
     */
    private boolean isSelfProfile() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // True when the arguments carry needLogin or the signed-in invite code equals the
        // profile's; with no user the comparison is against an empty string.
        return args.getBoolean("needLogin")
                || AppUtils.equals(AccountManager.getInstance().getInviteCode(), user == null ? "" : user.inviteCode);
    }

    private void refreshViews() {
        updateInviteCode();
        updateVipTag();
        updateTexts();
        updateAvatar();
        updateFollowerCount();
        updateFollowingCount();
        updateStatusCount();
        updateLikedCount();
    }

    /**
     * Shimmer runs only while the tag is shown; the inner badge picks one of two images by gold
     * status.
     */
    private void updateVipTag() {
        boolean show = user != null && user.isVIP();
        if (show) {
            vipTag.startShimmer();
        } else {
            vipTag.stopShimmer();
        }
        vipTag.setVisibility(show ? VISIBLE : View.GONE);
        if (show) {
            vipTagInner.setImageResource(user.isGoldVIP() ? R.drawable.ic_v_vip_t_w : R.drawable.ic_v_vip_t_y);
        }
    }

    /**
     * The label found through the activity is hidden when the invite code is empty, including when
     * there is no user.
     */
    private void updateInviteCode() {
        String inviteCode = user == null ? "" : user.inviteCode;
        fuiNo.setText(inviteCode);
        getActivity().findViewById(R.id.no_t).setVisibility(TextUtils.isEmpty(inviteCode) ? View.GONE : View.VISIBLE);
    }

    /**
     * Falls back to the launcher image when there is no user or no avatar value.
     */
    private void updateAvatar() {
        boolean showDefault = user == null || TextUtils.isEmpty(user.avatar);
        if (!showDefault) {
            PayHelper.loadAvatar(avatar, user.avatar);
        } else {
            PayHelper.loadRoundImageResource(avatar, R.mipmap.ic_launcher_f);
        }
    }

    private void updateLikedCount() {
        likedCount.setText(String.valueOf(user == null ? 0L : user.likedCount));
    }

    /**
     * A status was just published: the own profile counts it and reloads its first tab.
     */
    public void onPublished(StatusCopy statusCopy) {
        // Only the own profile counts new posts; the first tab then becomes the blur target again.
        if (user == null || !isSelfProfile()) {
            return;
        }
        user.statusCount = user.statusCount + 1;
        updateStatusCount();
        aimBlurAt(0);
    }

    private void updateStatusCount() {
        statusCount.setText(String.valueOf(user == null ? 0L : user.statusCount));
    }

    private void updateFollowerCount() {
        followerCount.setText(String.valueOf(user == null ? 0L : user.followerCount));
    }

    private void updateFollowingCount() {
        followingCount.setText(String.valueOf(user == null ? 0L : user.followingCount));
    }

    /**
     * Without a user the title shows the short app name and the name field the login text; the
     * audio bubble is hidden when there is no audio description.
     */
    private void updateTexts() {
        setDescribe(user == null ? "" : user.describe);
        title.setText(StatusHolder.formatName(user == null ? getContext().getString(R.string.app_short_name) : user.nickName));
        name.setText(user == null ? getContext().getString(R.string.login) : user.nickName);
        final String describe = user == null ? null : user.audioDescribe;
        audioBubble.setFetchUrl(describe);
        audioBubble.hideDuration();
        audioBubble.setVisibility(TextUtils.isEmpty(describe) ? View.GONE : View.VISIBLE);
    }

    /**
     * Another user's profile gets no swiping, no tab bar and a parent kept at toolbar height, and
     * its settings, history and notification buttons are hidden; the own profile shows those
     * three.
     */
    private void updateTabVisibility() {
        if (!isSelfProfile()) {
            viewpager.disableSwipe();
            tablayout.setVisibility(GONE);
            ((ViewGroup) tablayout.getParent()).setMinimumHeight(DisplayUtil.getDimen(R.dimen.toolbar_height));
            setting.setVisibility(GONE);
            history.setVisibility(GONE);
            notify.setVisibility(GONE);
        } else {
            setting.setVisibility(VISIBLE);
            history.setVisibility(VISIBLE);
            notify.setVisibility(VISIBLE);
        }
        updateVipVisibility();
    }

    /**
     * Each time the profile becomes visible the pay entrance is recomputed, so a value changed
     * elsewhere in UiHelper takes effect on return.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            return;
        }
        updateVipVisibility();
    }

    /**
     * The pay entrance can appear only on the own profile, and then only when UiHelper allows the
     * pay icon.
     */
    private void updateVipVisibility() {
        boolean show = isSelfProfile();
        if (!show) {
            vip.setVisibility(GONE);
        } else {
            vip.setVisibility(UiHelper.shouldShowPayIcon() ? VISIBLE : GONE);
        }
    }

    private void openProfileEdit() {
        ProfileEditActivity.startEdit(getActivity());
    }

    private void setDescribe(String text) {
        getActivity().findViewById(R.id.des_t).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        describe.setText(text);
        describe.setSelected(true);
    }

    public UserEntity getUser() {
        return user;
    }

    @Override
    public void onPageSelected(int position) {
        refreshSelectedPage(position);
    }

    /**
     * Pages that are detached or not visible are skipped so refresh only reaches what is on
     * screen.
     */
    private void refreshSelectedPage(int position) {
        BaseView fragment = getFragment(position);
        if (fragment == null) {
            return;
        }
        if (!fragment.isAttachedToWindow() || fragment.getVisibility() != VISIBLE) {
            return;
        }
        fragment.onRefresh();
    }

    /**
     * Work happens only when scrolling settles, so a drag across pages does not trigger blur or
     * resume for each page passed.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (tablayout == null) {
                    return;
                }
                // The tab layout's selected position is used as the settled page, since the two
                // are linked.
                int position = tablayout.getSelectedTabPosition();
                aimBlurAt(position);
                // Despite its name, resumeFragment resumes the page at this position.
                resumeFragment(position);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the page's base model for bottom rendering and posts it on the default EventBus. It
     * stops quietly when the page, its arguments or its base model is missing, or when the page's
     * subtype is 11.
     */
    private void aimBlurAt(final int position) {
        BaseView fragment = getFragment(position);
        if (fragment == null) {
            return;
        }
        Bundle fArgs = fragment.getArguments();
        if (fArgs == null) {
            return;
        }
        long subtype = fArgs.getLong("subtype");
        if (subtype == 11L) {
            return;
        }
        View baseModel = fragment.getBaseModel();
        if (baseModel == null) {
            return;
        }
        baseModel.setTag(R.id.tag_bottom_render, true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new BaseModeEvent(baseModel));
    }

    private void resumeFragment(final int position) {
        BaseView fragment = getFragment(position);
        if (fragment == null) {
            return;
        }
        if (!fragment.isAttachedToWindow() || fragment.getVisibility() != VISIBLE) {
            return;
        }
        fragment.onResume();
    }

    /**
     * Returns null for positions the adapter has not put into the map.
     */
    private BaseView getFragment(final int position) {
        return tabFragments.get(position);
    }

    /**
     * With no arguments user stays null; checkUnreadMessages runs after the assignment because it
     * depends on isSelfProfile.
     */
    private void readArguments() {
        final Bundle args = getArguments();
        if (args != null) {
            user = (UserEntity) args.getSerializable("user");
        }
        checkUnreadMessages();
    }

    /**
     * A reselect does nothing; a fresh selection resumes and re-aims the first page and re-checks
     * the account, which is still throttled.
     */
    @Override
    public void onSelectedChanged(boolean isReselect) {
        if (isReselect) {
            return;
        }
        resumeFragment(0);
        aimBlurAt(0);
        checkUnreadMessages();
    }

    /**
     * Only on the own, logged-in profile: refreshes the account from the server at most once per
     * 30 minutes and shakes the notification icon when unread messages exist.
     */
    private void checkUnreadMessages() {
        if (!isSelfProfile() || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        long lastFetch = AppPreferences.getLastFetchProfile(getContext());
        long now = System.currentTimeMillis();
        // For example, a fetch 20 minutes ago returns here, one 31 minutes ago goes on.
        if (now - lastFetch < DateUtil.MINUTE * 30) {
            return;
        }

        // The time is saved before the request, so a failed request is not retried until the
        // window passes again.
        AppPreferences.setLastFetchProfile(getContext(), now);

        FuiApi.getInstance().queryUser(getContext(), new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                final String oldAvatar = AccountManager.getInstance().getAvatar();
                if (!AccountManager.getInstance().updateUser(response)) {
                    return;
                }
                final String newAvatar = AccountManager.getInstance().getAvatar();
                // The two values differ only by 2048, the bit onUserChanged tests to redraw the
                // avatar, so the avatar is redrawn only when it changed.
                int flags = !AppUtils.equals(oldAvatar, newAvatar) ? 30735 : 28687;
                UserChangeReceiver.getInstance().notifyUserChanged(flags);
            }

            @Override
            public void onError(Throwable error) {
            }
        });

        // Subscribed on every check that passes the throttle, independent of whether the user
        // query succeeds.
        MessageFragment.unreadCounts().subscribe((io.reactivex.functions.Consumer<List<Long>>) unreadCounts -> showNotifyBadge(unreadCounts));
    }

    /**
     * One shake of four over two seconds, triggered by the first positive count; null and zero
     * counts are ignored.
     */
    private void showNotifyBadge(final List totalUnreadLong) {
        for (Long count : (List<Long>) totalUnreadLong) {
            if (count != null && count > 0) {
                long interval = DateUtil.SECOND * 2;
                AnimationHelper.shake(notify, interval, 4);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Ignored on other users' profiles. Otherwise the new entity replaces user, each bit in extra
     * picks which views redraw, and the same entity and bits go to every stored page.
     */
    @Override
    public void onUserChanged(UserEntity user, long extra) {
        if (!isSelfProfile()) {
            return;
        }
        this.user = user;

        // Bits are checked independently, so one event can redraw several parts.
        if (PersistUtil.hasFlag(extra, 32768L)) {
            updateInviteCode();
            updateVipTag();
        }
        if (PersistUtil.hasFlag(extra, 8L)) {
            updateFollowerCount();
        }
        if (PersistUtil.hasFlag(extra, 2048L)) {
            updateAvatar();
        }
        if (PersistUtil.hasAnyFlag(extra, 4096L, 8192L, 16384L)) {
            updateTexts();
        }
        if (PersistUtil.hasFlag(extra, 1L)) {
            updateLikedCount();
        }
        if (PersistUtil.hasFlag(extra, 2L)) {
            updateStatusCount();
        }
        if (PersistUtil.hasFlag(extra, 4L)) {
            updateFollowingCount();
        }

        for (BaseView f : tabFragments.values()) {
            if (f == null) {
                continue;
            }
            f.onUserChanged(user, extra);
        }
    }

    /**
     * Forwards to every stored page; the header counters are not touched here.
     */
    @Override
    public void onStatusUpdated(final Status status) {
        for (BaseView f : tabFragments.values()) {
            if (f == null) {
                continue;
            }
            f.onStatusUpdated(status);
        }
    }

    /**
     * Paired with unregisterObservers in onDetachedFromWindow; the observer fields are final so
     * the same instances are removed.
     */
    private void registerObservers() {
        SocialEvents.likes().observeForever(likeObserver);
        SocialEvents.removals().observeForever(statusObserver);
    }

    private void unregisterObservers() {
        SocialEvents.removals().removeObserver(statusObserver);
        SocialEvents.likes().removeObserver(likeObserver);
    }

    private final Observer<LikeEvent> likeObserver = e -> onLikeChanged(e);

    /**
     * Only events for this profile's author change its total.
     */
    private void onLikeChanged(final LikeEvent e) {
        if (user != null && AppUtils.equals(user.inviteCode, e.getAuthor())) {
            // A removed status takes away all its likes, e.g. one with 5 likes gives -5; otherwise
            // isLiked true gives -1 and false gives +1.
            final int sign = e.isRemoved() ? -e.getStatusLikedCount() : (e.isLiked() ? -1 : 1);
            user.likedCount = user.likedCount + sign;
            updateLikedCount();
        }
    }

    private final Observer<StatusRemovedEvent> statusObserver = e -> onStatusRemoved(e);

    /**
     * Only the own profile counts removals; skipped events and a missing user leave the count
     * alone.
     */
    private void onStatusRemoved(final StatusRemovedEvent e) {
        if (user == null) {
            return;
        }
        if (!isSelfProfile()) {
            return;
        }
        if (e.isSkipped()) {
            return;
        }
        // No lower bound is applied, so the count follows each removal event as it arrives.
        user.statusCount = user.statusCount - 1;
        updateStatusCount();
    }
}
