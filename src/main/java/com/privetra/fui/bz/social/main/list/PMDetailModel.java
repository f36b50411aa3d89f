/*
 * Shows one private-message conversation with a target user and polls it. load takes "target_user"
 * from the arguments, keeps its inviteCode as targetUid, passes the user to the adapter and resets
 * page type 2 before BaseListView.load. Page fetches send message type 75 with the cursor;
 * polling, started by startFetching and stopped by stopFetching, reposts this Runnable every five
 * seconds and asks for type 74 messages keyed by the last shown detail's id, as page type 4.
 * parseCursor adds decoded details and scrolls to the end when the adapter reports a change.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.bz.social.adapter.PMDetailAdapter;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.main.base.BaseListView;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.result.Result;
import com.privetra.track.Logger;

import java.util.List;

public class PMDetailModel extends BaseListView implements Runnable {

    /**
     * Set in load and sent as targetUID with every page fetch and poll.
     */
    private String targetUid;
    private PMDetailAdapter adapter;

    public PMDetailModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        pageCursor = new ListParam();
        initLayout();
        setAdapter(adapter = new PMDetailAdapter(getContext(), imageLoader));
        getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onError(Throwable error) {

    }

    @Override
    protected long parseCursor(int type, String jsonString) {
        Result<ListData<List<PMDetail>>> result = PersistUtil.gson.fromJson(jsonString, new TypeToken<Result<ListData<List<PMDetail>>>>() {
        }.getType());
        // Null or nonzero-code replies keep the current cursor for this page type.
        if (result == null) {
            return pageCursor.getCursor(type);
        }
        int code = result.getCode();
        if (code != 0) {
            showUnknownError(code);
            return pageCursor.getCursor(type);
        }
        boolean load = adapter.addDetails(type, result.getData().getData());
        // The list scrolls to its end only when addDetails returns true.
        if (load) {
            scrollToEnd();
        }
        return result.getData().getNextCursor();
    }

    @Override
    protected boolean canLoad() {
        // Unlike the other list models there is no needLogin flag: logging out always empties the
        // conversation and blocks fetching.
        if (!AccountManager.getInstance().isLoggedIn()) {
            adapter.clearDetails();
            return false;
        }
        return true;
    }

    @Override
    public boolean load(Bundle bundle) {
        // Requires a non-null bundle and "target_user"; both are used without checks.
        UserEntity userEntity = (UserEntity) bundle.getSerializable("target_user");
        targetUid = userEntity.inviteCode;
        adapter.setSelfUser(userEntity);

        // Resets page type 2, the same type onVisibilityChanged fetches.
        pageCursor.resetPage(2);
        return super.load(bundle);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When canLoad refuses, stopLoading runs instead of a fetch.
        boolean error = !canLoad();
        if (error) {
            stopLoading();
            return;
        }
        boolean networkConnected = checkNetwork();
        if (networkConnected) {
            // Fetches page type 2 directly when checkNetwork reports a connection; otherwise
            // nothing is requested.
            fetchPage(2);
        }
    }

    @Override
    protected boolean fetchPage(int type) {
        SocialMessageParam param = new SocialMessageParam(pageCursor.getCursor(type), 75L);
        param.targetUID = targetUid;
        FuiApi.getInstance().getSocialMessages(getContext(), param, createPageCallback(type));
        // Returns true once the request is sent, unlike FlowModel and MessageModel.
        return true;
    }

    public void addDetail(PMDetail detail) {
        if (adapter == null) {
            return;
        }
        adapter.addDetail(detail);
        scrollToEnd();
    }

    public PMDetail getLast() {
        if (adapter == null) {
            return null;
        }
        return adapter.getLastDetail();
    }

    public long getUnReadMinusCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getUnreadCount();
    }

    public void setCallback(PMDetailAdapter.AvatarClickListener callback) {
        if (adapter == null) {
            return;
        }
        adapter.setListener(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Load-more is switched off after attaching, leaving visibility fetches and polling to
        // bring data in.
        setLoadMoreEnabled(false);
    }

    public void stopFetching() {
        Logger.log("DemoApp", "Stop Fetching..");
        removeCallbacks(this);
    }

    public void startFetching() {
        // Removing pending posts first keeps at most one poll queued, so repeated startFetching
        // calls do not stack timers.
        removeCallbacks(this);
        scheduleFetch();
    }

    private void scheduleFetch() {
        long SECOND = DateUtil.SECOND;
        // The delay is 5 × DateUtil.SECOND, which postDelayed reads as milliseconds.
        postDelayed(this, SECOND * 5);
    }

    // Polls once and re-schedules the next poll.
    @Override
    public void run() {
        fetchLatest();
        // Reschedules even when fetchLatest returned early, so polling runs until stopFetching
        // removes it.
        scheduleFetch();
    }

    private void fetchLatest() {
        boolean networkConnected = NetworkUtil.isNetworkConnected(getContext());
        if (!networkConnected) {
            return;
        }
        if (adapter == null) {
            return;
        }
        PMDetail detail = adapter.getLastDetail();
        // With no message shown there is no id to poll from, and this tick sends nothing.
        if (detail == null) {
            return;
        }
        Logger.log("DemoApp", "Start Fetching..");
        long id = detail.getId();
        SocialMessageParam param = new SocialMessageParam(id, 74L);
        param.targetUID = targetUid;
        // Page type 4 marks poll replies, which parseCursor passes to addDetails with that type.
        FuiApi.getInstance().getSocialMessages(getContext(), param, createPageCallback(4));
    }

    @Override
    public void onPageChanged(int current, int total) {

    }
}
