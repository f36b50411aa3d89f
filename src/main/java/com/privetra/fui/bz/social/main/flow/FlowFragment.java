/*
 * Hosts a FlowModel list inside a BaseView page and routes its events. Attaching to the window
 * makes this fragment the model's item listener and registers adapter observers; detaching
 * unregisters them. The first onRefresh or onResume starts one load from the page arguments,
 * guarded by fetchStarted, while a user change carrying flag 65536 reloads regardless. Item clicks
 * open a detail screen with the arguments' "subtype" and "user", and like taps go to the
 * StatusLiker singleton.
 */
package com.privetra.fui.bz.social.main.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.OnFlowItemListener;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.base.BaseView;
import com.privetra.fui.biz.social.main.action.StatusLiker;
import com.privetra.track.Logger;

import java.util.List;

public class FlowFragment extends BaseView implements OnFlowItemListener {
    @BindView(R.id.base_model)
    FlowModel model;

    /**
     * Set once by loadOnce and never cleared here, so later refresh or resume calls do nothing;
     * onUserChanged reloads without checking it.
     */
    private boolean fetchStarted;

    public FlowFragment(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.social_flow_fragment;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with unregisterObservers in onDetachedFromWindow; model is bound from the layout,
        // and only the detach side checks it for null.
        model.setItemClickCallback(this);
        model.registerObservers();
    }

    // Loads the flow only once per fragment.
    private void loadOnce() {
        if (fetchStarted) {
            return;
        }
        // Raised before model.load, so even a load that returns false (FlowModel.load does for
        // null arguments) is not retried on the next resume.
        fetchStarted = true;
        model.load(getArguments());
        Logger.log(tag, "Flow fetching:" + getArguments());
    }

    @Override
    public void onRefresh() {
        loadOnce();
    }

    /** The profile resumes a page when it is shown or settles on it, which starts that page's load. */
    @Override
    public void onResume() {
        loadOnce();
    }

    @Override
    public void onDetachedFromWindow() {
        if (model != null) {
            model.unregisterObservers();
        }
        super.onDetachedFromWindow();

    }

    @Override
    public void onLoad() {
        // A hidden page keeps its scroll position; only a visible one jumps back to item 0.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (model != null) {
            model.scrollToItem(0);
        }
    }

    @Override
    public void onUserChanged(UserEntity newUser, long flag) {
        // Reloads with the same arguments when PersistUtil.hasFlag accepts 65536 for this flag,
        // bypassing fetchStarted.
        if (PersistUtil.hasFlag(flag, 65536L)) {
            model.load(getArguments());
        }
    }

    @Override
    public void onItemClick(View convertView, View itemView, int sequence, Status status, List<Status> statuses) {
        Bundle bundle = getArguments();
        // Without arguments there is no subtype or user to pass on, so the click is dropped.
        if (bundle == null) {
            return;
        }
        DetailActivity.startUserDetail(getActivity(), status, statuses, bundle.getLong("subtype"), bundle.getSerializable("user"));
    }

    @Override
    public void onItemLike(View convertView, Status status) {
        StatusLiker.getInstance().like(status);
    }
}
