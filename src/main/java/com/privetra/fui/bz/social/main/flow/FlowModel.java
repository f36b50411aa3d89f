/*
 * Loads and shows pages of Status items for a profile flow (cursor type 1) or a search flow (type
 * 2). load copies needLogin, the user and the subtype from the arguments into this view, its
 * FlowParam cursor and the adapter, then defers to BaseListView.load. canLoad gates fetching,
 * fetchPage picks and sends the request, and parseCursor decodes the JSON reply, fills the adapter
 * and returns the next cursor. The adapter is created in initView, and the public forwarding
 * methods do nothing while it is null.
 */
package com.privetra.fui.bz.social.main.flow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.image.Throttle;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.bz.social.adapter.GalleryFlowAdapter;
import com.privetra.fui.bz.social.adapter.OnFlowItemListener;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.entity.status.StatusParamProfile;
import com.privetra.fui.bz.social.entity.status.StatusParamSearch;
import com.privetra.fui.bz.social.main.base.BaseListView;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;

import java.util.List;

/**
 * A two-column staggered list of statuses. The pageCursor type and subtype decide which request
 * fetchPage sends.
 */
public class FlowModel extends BaseListView {
    private GalleryFlowAdapter adapter;
    /**
     * Read from the "needLogin" argument; when true and no account is logged in, canLoad clears
     * the list and refuses to load.
     */
    private boolean needLogin;

    public FlowModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // pageCursor must be a FlowParam, because load and fetchPage cast it.
        pageCursor = new FlowParam();
        setAdapter(adapter = new GalleryFlowAdapter(getRecyclerView(), imageLoader));
        setStaggeredGridLayout(2);
    }

    @Override
    protected void onError(Throwable error) {

    }

    @Override
    protected long parseCursor(int type, String jsonString) {
        Result<ListData<List<Status>>> result = PersistUtil.gson.fromJson(jsonString, new TypeToken<Result<ListData<List<Status>>>>() {
        }.getType());
        // A reply that parses to null or carries a nonzero code returns the cursor already held
        // for this page type, so the next fetch asks for the same page again.
        if (result == null) {
            return pageCursor.getCursor(type);
        }
        int code = result.getCode();
        if (code != 0) {
            showUnknownError(code);
            return pageCursor.getCursor(type);
        }
        // Only code 0 reaches here; the animation state and the items are both keyed by the page
        // type, and the reply's next cursor becomes the new one.
        adapter.setAnimState(type);
        adapter.setStatuses(type, result.getData().getData());
        return result.getData().getNextCursor();
    }

    @Override
    protected boolean canLoad() {
        if (needLogin && !AccountManager.getInstance().isLoggedIn()) {
            // Clearing here keeps a logged-out user from seeing statuses left over from an earlier
            // load.
            adapter.clear();
            return false;
        }
        // A search needs a non-empty key.
        if (pageCursor.getType() == 2) {
            return !TextUtils.isEmpty(pageCursor.getKey());
        }
        return true;
    }

    @Override
    protected boolean fetchPage(int type) {
        int bizType = pageCursor.getType();
        // Type 2 only searches for a subtype accepted by hasTypeFlag with 8 or 4. Any other
        // subtype shows an error and sends nothing.
        if (bizType == 2) {
            long subType = pageCursor.getSubType();
            if (hasTypeFlag(subType, 8) || hasTypeFlag(subType, 4)) {
                StatusParamSearch param = new StatusParamSearch(subType, pageCursor.getCursor(type), pageCursor.getKey());
                FuiApi.getInstance().searchStatusFirst(getContext(), param, createPageCallback(type));
            } else {
                showUnknownTypeError(bizType);
            }
        } else if (bizType == 1) {
            // Type 1 builds a profile request from the subtype and this page type's cursor.
            long subType = pageCursor.getSubType();
            StatusParamProfile param = new StatusParamProfile(subType, pageCursor.getCursor(type));
            if (subType == 11L) {
                // Relies on load having stored a user taken from the "user" argument.
                param.setTuid(((FlowParam) pageCursor).user.inviteCode);
            }
            ResultCallback callback = createPageCallback(type);
            // When Throttle reports a throttle for 100, the callback gets a "too quick" error
            // instead of a request being sent.
            if (Throttle.getInstance().isThrottled(100)) {
                callback.onError(new Throwable("too quick"));
                return false;
            }
            FuiApi.getInstance().loadStatusProfileFirst(getContext(), param, callback);
        } else {
            showUnknownTypeError(bizType);
        }
        // Every path returns false, including after a request is sent; the reply comes back later
        // through createPageCallback.
        return false;
    }

    @Override
    public boolean load(Bundle bundle) {
        if (bundle == null) {
            // A null bundle leaves needLogin, the user and the subtype as they were.
            return false;
        }
        needLogin = bundle.getBoolean("needLogin");
        // Safe cast only because initView always installs a FlowParam as pageCursor.
        FlowParam param = (FlowParam) this.pageCursor;
        UserEntity user = (UserEntity) bundle.getSerializable("user");
        param.setUser(user);
        if (adapter != null) {
            // Bundle.getLong gives 0 when "subtype" is absent, so the adapter then gets source
            // type 0.
            adapter.setSourceType(bundle.getLong("subtype"));
        }
        return super.load(bundle);
    }

    public void setItemClickCallback(OnFlowItemListener l) {
        if (adapter == null) {
            return;
        }
        adapter.setListener(l);
    }

    public void removeStatusItem(Status status) {
        if (adapter == null) {
            return;
        }
        adapter.removeStatus(status);
    }

    public void addStatus(Status status) {
        if (adapter == null) {
            return;
        }
        adapter.addStatus(status);
    }

    public void registerObservers() {
        if (adapter == null) {
            return;
        }
        adapter.registerObservers();
    }

    public void unregisterObservers() {
        if (adapter == null) {
            return;
        }
        adapter.unregisterObservers();
    }
}
