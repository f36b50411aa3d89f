/*
 * Shows a list of Comment items for cursor types 60, 61 and 62. load reads needLogin and seeds the
 * adapter with comments carried by a "status" argument before BaseListView.load runs. fetchPage
 * builds a SocialMessageParam per type, adding the subtype only for 61, and parseCursor appends
 * type 61 pages but hands 60 and 62 pages to loadComments with their page type. The other public
 * methods forward header, listeners, author relation and unread counts to the adapter, doing
 * nothing while it is null.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.bz.social.adapter.MessageAdapter;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.base.BaseListView;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.bz.social.view.DividerDecoration;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.result.Result;

import java.io.Serializable;
import java.util.List;

public class MessageModel extends BaseListView {

    private MessageAdapter adapter;
    private boolean needLogin;
    /**
     * Kept so setContainHeader can move its start position after the divider has been added.
     */
    private DividerDecoration decoration;

    public MessageModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onError(Throwable error) {

    }

    @Override
    protected long parseCursor(int type, String jsonString) {
        Result<ListData<List<Comment>>> result = PersistUtil.gson.fromJson(jsonString, new TypeToken<Result<ListData<List<Comment>>>>() {
        }.getType());
        // Null or nonzero-code replies keep this page type's current cursor so the same page is
        // requested again.
        if (result == null) {
            return pageCursor.getCursor(type);
        }
        int code = result.getCode();
        if (code != 0) {
            showUnknownError(code);
            return pageCursor.getCursor(type);
        }
        int bizType = pageCursor.getType();
        // Type 61 appends whatever the page type; 60 and 62 pass the page type on; any other type
        // drops the items yet still returns the next cursor.
        if (bizType == 61) {
            adapter.appendComments(result.getData().getData());
        } else if (bizType == 60 || bizType == 62) {
            adapter.loadComments(type, result.getData().getData());
        }
        return result.getData().getNextCursor();
    }

    @Override
    protected boolean canLoad() {
        if (needLogin && !AccountManager.getInstance().isLoggedIn()) {
            // Only with needLogin set does a logged-out user get an emptied list and no fetch.
            adapter.clearComments();
            return false;
        }
        return true;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // A plain ListParam is enough here; nothing in this class reads its user.
        pageCursor = new ListParam();
        initLayout();
        setAdapter(adapter = new MessageAdapter(getContext(), imageLoader));
        getRecyclerView().addItemDecoration(decoration = new DividerDecoration());
        getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    public boolean load(Bundle bundle) {
        // The bundle must be non-null: getBoolean runs before getStatusArgument's null check.
        needLogin = bundle.getBoolean("needLogin");
        Status status = getStatusArgument(bundle);
        if (status == null) {
            return super.load(bundle);
        }
        // Comments embedded in the status are shown at once as page type 1; with or without them,
        // super.load runs afterwards.
        adapter.loadComments(1, status.getComments());
        return super.load(bundle);
    }

    public void addComment(Comment comment) {
        if (adapter == null) {
            return;
        }
        adapter.addComment(comment);
        // Jumps back to position 0 after the insert.
        scrollToItem(0);
    }

    private Status getStatusArgument(Bundle arguments) {
        if (arguments == null) {
            return null;
        }
        Serializable serializable = arguments.getSerializable("status");
        // instanceof is also false for null, so a missing or wrongly typed "status" yields null.
        if (!(serializable instanceof Status)) {
            return null;
        }
        return (Status) serializable;
    }

    @Override
    protected boolean fetchPage(int type) {
        int bizType = pageCursor.getType();
        if (bizType == 61) {
            // Only type 61 sends the cursor's subtype along with the cursor and type.
            SocialMessageParam param = new SocialMessageParam(pageCursor.getCursor(type), pageCursor.getSubType(), bizType);
            FuiApi.getInstance().getSocialMessages(getContext(), param, createPageCallback(type));
        } else if (bizType == 60 || bizType == 62) {
            SocialMessageParam param = new SocialMessageParam(pageCursor.getCursor(type), bizType);
            FuiApi.getInstance().getSocialMessages(getContext(), param, createPageCallback(type));
        } else {
            showUnknownTypeError(bizType);
        }
        // Always false, even after a request is sent; results arrive through the page callback.
        return false;
    }

    public void setItemClickListener(MessageAdapter.CommentListener c) {
        if (adapter == null) {
            return;
        }
        adapter.setCommentListener(c);
    }

    public void setContainHeader(MessageAdapter.MessageActionListener messageActionListener) {
        if (adapter == null) {
            return;
        }
        // The divider start moves to 1 as the header is enabled and given its action listener.
        decoration.setStartPosition(1);
        adapter.enableHeader();
        adapter.setActionListener(messageActionListener);
    }

    public void updateAuthorRelation(UserEntity userEntity) {
        if (adapter == null) {
            return;
        }
        adapter.updateAuthorRelation(userEntity);
    }

    public void setUnReadCounts(List<Long> counts) {
        if (adapter == null) {
            return;
        }
        adapter.setCounts(counts);
    }

    public void addUnreadLikes(long count) {
        if (adapter == null) {
            return;
        }
        adapter.addUnreadLike(count);
    }

    public void addUnreadPms(long count) {
        if (adapter == null) {
            return;
        }
        adapter.addUnreadPm(count);
    }

    public int getUnreadCountFromServer() {
        if (adapter == null) {
            // Reports 0 while no adapter exists.
            return 0;
        }
        return adapter.getUnreadCount();
    }
}
