/*
 * Base for pull-to-refresh lists that fetch pages by cursor and keep that cursor in a shared
 * CursorState. A refresh or load-more first checks the subclass's canLoad() and the network, then
 * calls the subclass's fetchPage with page type 1 (first page) or 2 (next page). Callbacks from
 * createCallback stop the loading indicator, store the cursor that parseCursor pulls from the
 * response and show a hint when the list has no more data. pageCursor is dereferenced on every
 * load, so it must be assigned before any load is triggered.
 */
package com.privetra.fui.bz.social.main.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.privetra.account.entity.SocialBaseListItem;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.list.widget.RefreshListLayout;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

public abstract class BaseListView extends RefreshListLayout implements RefreshListLayout.Callback {
    /**
     * Cached cursor info.
     */
    protected CursorState pageCursor;

    protected Picasso imageLoader;

    public void scrollToItem(int type) {
        scrollToPosition(type);
    }

    /**
     * Stops the loading indicator before showing the toast, so a failed fetch doesn't leave the
     * spinner running.
     */
    protected void showUnknownTypeError(long type) {
        stopLoading();
        ToastUtils.show(String.format(getContext().getString(R.string.fetching_unknown_type), type));
    }

    /**
     * The shared result-code handler gets the first chance; a toast with the raw code appears only
     * when that handler returns false.
     */
    protected void showUnknownError(int code) {
        if (ResultCodeHandler.handleResultCode(code)) {
            return;
        }
        final FuiApplication instance = FuiApplication.getInstance();
        ToastUtils.show(String.format(instance.getString(R.string.unknown_error), code));
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Registers this view as its own refresh callback, so onRefresh and onLoadMore below receive
     * the layout's events. It runs from the constructor, so an override runs before the subclass's
     * own field initializers.
     */
    protected void initView(Context context) {
        setCallback(this);
        imageLoader = PicassoHolder.picassoFallback;
    }

    /**
     * Return current op enabled state.
     */
    protected abstract boolean canLoad();

    @Override
    public void onRefresh(boolean smoothScroll) {
        // When loading is disabled, the indicator is stopped so the gesture doesn't leave it
        // spinning.
        if (!canLoad()) {
            stopLoading();
            return;
        }
        // resetPage(1) stores FIRST_CURSOR in the slot that page types 1 and 2 share, so a later
        // load-more continues from the fresh first page.
        if (smoothScroll) {
            // Restart from the first page.
            pageCursor.resetPage(1);
        }

        if (checkNetwork()) {
            setRefreshing(true);
            requestPage(1);
        }
    }

    @Override
    public void onLoadMore(int firstVisibleItem, int totalItemCount) {
        // Page type 2 is requested without touching the cursor, so fetching continues from
        // whatever cursor the last response stored; both arguments are ignored.
        if (!canLoad()) {
            stopLoading();
            return;
        }
        if (checkNetwork()) {
            requestPage(2);
        }
    }

    public boolean load(Bundle arguments) {
        return loadWithArguments(arguments, true);
    }

    /**
     * @param onRefresh True to reset the page cursor before refreshing.
     */
    protected boolean loadWithArguments(Bundle arguments, boolean onRefresh) {
        // The arguments are copied into the cursor before the refresh so that fetchPage sees the
        // new type, sub-type and key.
        applyArguments(arguments);
        onRefresh(onRefresh);
        return true;
    }

    /**
     * Loads through onLoadMore, so the stored cursor is not reset and page type 2 is requested.
     */
    protected boolean initWithArguments(Bundle arguments) {
        applyArguments(arguments);
        onLoadMore(0, 0);
        return true;
    }

    /**
     * arguments must not be null; a missing key yields 0 for the numbers and null for the key, as
     * Bundle defaults.
     */
    private void applyArguments(Bundle arguments) {
        int pageType = arguments.getInt("type");
        long subType = arguments.getLong("subtype");
        String key = arguments.getString("key");
        pageCursor.setType(pageType);
        pageCursor.setKey(key);
        pageCursor.setSubType(subType);
    }

    private void requestPage(int type) {
        fetchPage(type);
    }

    /**
     * Requests the page of the given type.
     */
    protected abstract boolean fetchPage(int type);

    /**
     * Check network before send request.
     */
    protected boolean checkNetwork() {
        if (!UiHelper.isNetworkConnected(getContext())) {
            stopLoading();
            return false;
        }
        return true;
    }

    protected ResultCallback createPageCallback(int type) {
        return createCallback(type, false);
    }

    /**
     * The response cursor is stored under the request's page type, and a first-page success also
     * scrolls back to the top.
     */
    protected ResultCallback createCallback(final int type, boolean firstPage) {
        return new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                stopLoading();

                long cursor = parseCursor(type, json);
                pageCursor.setCursor(type, cursor);
                if (type == 1) {
                    scrollToItem(0);
                }
                // A parsed cursor of LAST_CURSOR (0) means the server has nothing further, so
                // loading stops and a no-more-data hint is shown.
                if (cursor == CursorState.LAST_CURSOR) {
                    stopLoading();
                    ToastUtils.showRes(R.string.list_not_data_hint);
                }
            }

            @Override
            public void onError(Throwable error) {
                stopLoading();
                BaseListView.this.onError(error);
            }
        };
    }

    /**
     * Handles a failed request.
     */
    protected abstract void onError(Throwable e);

    protected abstract long parseCursor(int type, String json);

    public void disableLoadMore() {
        setLoading(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Removes from list, in place through its iterator, every item whose id matches an item in
     * existing. The cost is list size times existing size. list must support Iterator.remove, and
     * nothing happens when existing is empty.
     */
    public static void removeExisting(List<? extends SocialBaseListItem> list,
                                      List<? extends SocialBaseListItem> existing) {
        if (AppUtils.isEmpty(existing)) {
            return;
        }

        for (Iterator<? extends SocialBaseListItem> it = list.iterator(); it.hasNext(); ) {
            SocialBaseListItem fresh = it.next();
            for (SocialBaseListItem item : existing) {
                if (fresh.getId() == item.getId()) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public static boolean hasTypeFlag(long cursorResult, int cursor) {
        return PersistUtil.hasFlag(cursorResult, cursor);
    }
}
