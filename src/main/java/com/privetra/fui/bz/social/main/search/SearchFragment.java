/*
 * Runs the search screen: keyword edits from the search view and clicks in the filter bar both
 * call search. search reads the filter bitmask, logs it, and loads either the user list or the
 * status flow with a Bundle of type, subtype (the mask) and key. The two result lists swap with a
 * cross-fade. Listeners and flow observers are set up on attach, and the flow observers are
 * removed on detach. Clicks in the lists open status detail or a profile, and a returned user
 * updates the list's relation state.
 */
package com.privetra.fui.bz.social.main.search;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Consumer;

import butterknife.BindView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.AppUtils;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.OnFlowItemListener;
import com.privetra.fui.bz.social.adapter.UserAdapter;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.biz.social.main.action.StatusLiker;
import com.privetra.fui.bz.social.main.base.BaseView;
import com.privetra.fui.bz.social.main.flow.FlowModel;
import com.privetra.fui.bz.social.main.list.UserModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.view.SearchView;
import com.privetra.track.analytics.EventTracker;

import java.util.List;
import java.util.Objects;

public class SearchFragment extends BaseView
        implements UserAdapter.OnItemClickListener, OnFlowItemListener {


    @BindView(value = R.id.search)
    SearchView searchView;

    @BindView(value = R.id.flow_result)
    FlowModel flowModel;

    @BindView(value = R.id.list_result)
    UserModel userModel;

    @BindView(value = R.id.range)
    SearchFilterView searchFilterView;

    public SearchFragment(Context context) {
        super(context);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupRecyclers();
        subscribeSearchView();
        subscribeFilter();

        // Paired with unregisterObservers in onDetachedFromWindow.
        flowModel.registerObservers();
    }

    @Override
    public void onDetachedFromWindow() {
        if (flowModel != null) {
            flowModel.unregisterObservers();
        }
        super.onDetachedFromWindow();
    }


    /**
     * The emitted value is ignored; the filter state is read fresh in search.
     */
    private void onFilterChanged(Integer result) {
        search();
    }

    /**
     * Latest text from the search view; null until the first text event, and passed as key to both
     * loads and to the detail screen.
     */
    private String keyword;

    /**
     * The work is done in doOnNext, so the subscribe call only starts the stream.
     */
    private void subscribeFilter() {
        searchFilterView.getFilterChangePublisher()
                .doOnNext(this::onFilterChanged)
.subscribe();
    }

    private void subscribeSearchView() {
        searchView.requestFocus();
        // The cast picks the subscribe overload that takes a Consumer.
        searchView.getTextChangePublisher().subscribe((Consumer<String>) this::onKeywordChanged);
        searchView.setOnFocusChangeListener(this::onFocusChanged);
    }

    private void onKeywordChanged(String keyword) {
        this.keyword = keyword;
        search();
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            AppUtils.hideKeyboard(getContext(), view);
        }
    }

    /**
     * Kept so that a later attach removes the previous listener from both lists before adding a
     * new one, rather than stacking duplicates.
     */
    private RecyclerView.OnScrollListener scrollListener;

    private void setupRecyclers() {
        flowModel.setItemClickCallback(this);

        if (scrollListener != null) {
            flowModel.getRecyclerView().removeOnScrollListener(scrollListener);
            userModel.getRecyclerView().removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as the user starts dragging either list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AppUtils.hideKeyboard(getContext(), searchView.getInput());
                }
            }
        };
        flowModel.getRecyclerView().addOnScrollListener(scrollListener);

        userModel.setItemClickListener(this::onItemClick);
        userModel.getRecyclerView().addOnScrollListener(scrollListener);
    }

    private void search() {
        if (searchFilterView == null) {
            return;
        }

        long result = searchFilterView.getFinalResult();
        EventTracker.onEvent(getContext(), "search_category", String.valueOf(result));

        // E.g. title and week (20) has neither bit 1 nor bit 2 and searches the flow; name and
        // month (33) searches users.
        boolean isSearchingUsers = hasNameFilter(result);

        if (isSearchingUsers) {
            searchUsers(result);
        } else {
            searchFlow(result);
        }
    }


    private void searchFlow(long result) {
        // Hides the user list and shows the flow before loading.
        switchView(userModel,flowModel);

        Bundle entity = new Bundle();
        entity.putInt("type", 2);
        entity.putLong("subtype", result);
        entity.putString("key", keyword);
        flowModel.load(entity);
    }

    private void searchUsers(long result) {
        switchView(flowModel,userModel);

        Bundle entity = new Bundle();
        entity.putInt("type", 4);
        // Unlike the flow search, the user search also carries the current account user.
        entity.putSerializable("user", AccountManager.getInstance().getCurrentUser());
        entity.putLong("subtype", result);
        entity.putString("key", keyword);
        userModel.load(entity);
    }

    /**
     * Fades out disappear, then hides it and fades in appear. Any running fade of either view is
     * cancelled first; when disappear is already GONE, appear is shown at full opacity instead.
     */
    private static void switchView(View disappear, View appear) {

        // Listeners are cleared before cancelling so that an earlier fade's end callback cannot
        // hide a view or start a fade-in after this switch.
        disappear.animate().setListener(null).cancel();
        appear.animate().setListener(null).cancel();

        // A repeat search of the same kind lands here once an earlier switch has finished, because
        // the other list is already hidden; the shown list gets full opacity at once.
        if (disappear.getVisibility() == View.GONE) {
            appear.setAlpha(1f);
            appear.setVisibility(View.VISIBLE);
            return;
        }

        disappear.clearAnimation();
        disappear.animate()
                .alpha(0)
                .setDuration(ScaledSizes.scaled150())
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Detaches this listener so later animations on the view don't call it
                        // again.
                        disappear.animate().setListener(null);
                        disappear.setVisibility(View.GONE);
                        fadeIn(appear);
                    }
                })
                .start();
    }

    private static void fadeIn(View view) {
        // Starts from alpha 0 so the fade always runs from transparent to opaque.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.animate()
                .alpha(1f)
                .setDuration(ScaledSizes.scaled150())
                .start();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.social_search_fragment;
    }

    /**
     * Called by SearchActivity after the enter transition ends.
     */
    void focusSearchInput() {
        if (searchView == null) {
            return;
        }
        searchView.requestInputFocus();
        AppUtils.showKeyboard(Objects.requireNonNull(getContext()), searchView.getInput());
    }

    @Override
    public void onItemClick(View view, View view1, int position, Status status, List<Status> statuses) {
        // Passes the current keyword and filter mask along with the clicked status and its list.
        DetailActivity.startStatusDetail(getActivity(), status, statuses, keyword, searchFilterView.getFinalResult());
    }

    @Override
    public void onItemLike(View view, Status status) {
        StatusLiker.getInstance().like(status);
    }


    /**
     * Scrolls whichever result list is visible back to the top.
     */
    @Override
    public void onLoad() {
        if (flowModel != null && flowModel.getVisibility() == View.VISIBLE) {
            flowModel.scrollToPosition(0);
        }

        if (userModel != null && userModel.getVisibility() == View.VISIBLE) {
            userModel.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(UserEntity user) {
        ProfileActivity.start(getActivity(), user);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 12200 and a user extra updates the user list; other
        // results are ignored.
        if (12200 == requestCode && data != null) {
            UserEntity user = (UserEntity) data.getSerializableExtra("user");
            if (user != null) {
                if (userModel != null) {
                    userModel.updateUserRelation(user);
                }
            }
        }
    }


    // Name or description filters search users; the other filters search statuses.
    private boolean hasNameFilter(long result) {
        return (result & 1L) != 0 || ((result & 2L) != 0);
    }
}
