/*
 * Shows the list of private-message conversations (PMAbstract items) and polls it. Page fetches
 * send message type 70 with the cursor, and parseCursor updates the adapter only while the view is
 * visible. Selecting the page starts a ten-second repeating post of this Runnable that requests
 * messages for the adapter's other-user ids as page type 3; deselecting removes it. updateDetail
 * forwards a single conversation change to the adapter.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.bz.social.adapter.PMListAdapter;
import com.privetra.fui.bz.social.entity.comment.PMAbstract;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.main.base.BaseListView;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.bz.social.view.DividerDecoration;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.result.Result;
import com.privetra.track.Logger;

import java.util.List;

public class PMListModel extends BaseListView implements Runnable {

    private PMListAdapter adapter;

    public PMListModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        pageCursor = new ListParam();
        initLayout();
        setAdapter(adapter = new PMListAdapter(getRecyclerView(), imageLoader));
        getRecyclerView().addItemDecoration(new DividerDecoration());
        getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onError(Throwable error) {

    }

    @Override
    protected long parseCursor(int type, String jsonString) {
        Result<ListData<List<PMAbstract>>> result = PersistUtil.gson.fromJson(jsonString, new TypeToken<Result<ListData<List<PMAbstract>>>>() {
        }.getType());
        if (result == null) {
            // Null or nonzero-code replies keep this page type's current cursor.
            return pageCursor.getCursor(type);
        }
        int code = result.getCode();
        if (code != 0) {
            showUnknownError(code);
            return pageCursor.getCursor(type);
        }
        // A hidden list discards the page and keeps the current cursor, so those items are
        // loaded again later.
        boolean show = getVisibility() == VISIBLE;
        if (show) {
            adapter.updateItems(type, result.getData().getData());
        }
        return show ? result.getData().getNextCursor() : pageCursor.getCursor(type);
    }

    @Override
    protected boolean canLoad() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            // A logged-out user gets an emptied list and no fetch.
            adapter.clearItems();
            return false;
        }
        return true;
    }

    @Override
    public boolean load(Bundle bundle) {
        return super.load(bundle);
    }

    @Override
    protected boolean fetchPage(int type) {
        SocialMessageParam param = new SocialMessageParam(pageCursor.getCursor(type), 70L);
        FuiApi.getInstance().getSocialMessages(getContext(), param, createPageCallback(type));
        // Returns true once the request is sent; the reply is handled by parseCursor later.
        return true;
    }

    public void setItemClickListener(PMListAdapter.MessageListener listener) {
        if (adapter == null) {
            return;
        }
        adapter.setListener(listener);
    }

    public void updateDetail(long uid, PMDetail item, long unreadCount) {
        if (adapter == null) {
            return;
        }
        adapter.updateDetail(uid, item, unreadCount);
    }

    /**
     * Polls while the list is the selected page.
     */
    public void onSelectedChanged(boolean selected) {
        if (selected) {
            startFetching();
        } else {
            stopFetching();
        }
    }

    public void stopFetching() {
        Logger.log("DemoApp", "Stop Fetching..");
        removeCallbacks(this);
    }

    public void startFetching() {
        // Clears any queued poll first so only one stays pending.
        removeCallbacks(this);
        scheduleFetch();
    }

    private void scheduleFetch() {
        long SECOND = DateUtil.SECOND;
        // The delay is 10 × DateUtil.SECOND, read by postDelayed as milliseconds.
        postDelayed(this, SECOND * 10);
    }

    // Polls once and re-schedules the next poll.
    @Override
    public void run() {
        fetchLatest();
        // Reschedules even when fetchLatest sent nothing, so polling continues until stopFetching.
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
        long[] uids = adapter.getOtherUids();
        int length = uids.length;
        // With no other-user ids there is nothing to poll, and this tick is skipped.
        if (length < 1) {
            return;
        }
        Logger.log("DemoApp", "Start Fetching..");
        SocialMessageParam param = new SocialMessageParam(uids);
        // Poll replies use page type 3 and, like page replies, are dropped by parseCursor while
        // the list is hidden.
        FuiApi.getInstance().getSocialMessages(getContext(), param, createPageCallback(3));
    }
}
