package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.account.entity.UserParam;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.bz.social.adapter.UserAdapter;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.bz.social.main.base.BaseListView;
import com.privetra.fui.bz.social.view.DividerDecoration;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.result.Result;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Model for a list of users represented by {@link Users}.
 */
public class UserModel extends BaseListView {
  private UserAdapter adapter;

  public UserModel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void initView(Context context) {
    super.initView(context);

    disableLoadMore();

    // pageCursor must be a ListParam, because load and fetchPage cast it to store and read the
    // user.
    pageCursor = new ListParam();
    initParam();

    adapter = new UserAdapter(getContext(), imageLoader);
    setAdapter(adapter);

    final RecyclerView recyclerView = getRecyclerView();
    recyclerView.addItemDecoration(new DividerDecoration());
  }

  @Override
  protected long parseCursor(int page, String json) {
    Result<ListData<List<UserEntity>>> result = PersistUtil.gson.fromJson(json, new TypeToken<Result<ListData<List<UserEntity>>>>() {}.getType());
    if (result == null) {
      return pageCursor.getCursor(page);
    }
    int code = result.getCode();
    if (code != 0) {
      showUnknownError(code);
      // On a non-zero code the page keeps its cursor, so the same page is requested again.
      return pageCursor.getCursor(page);
    }
    adapter.setUsers(page, result.getData().getData());
    return result.getData().getNextCursor();
  }

  @Override
  protected boolean canLoad() {
    int type = pageCursor.getType();
    // Type 4 needs a subtype of at least 1 and a non-empty key before it may load.
    if (type == 4) {
      if (pageCursor.getSubType() < 1L) {
        return false;
      }
      if (TextUtils.isEmpty(pageCursor.getKey())) {
        return false;
      }
    }

    // Types 2 and 3 load only for a logged-in account.
    if ((type == 2 || type == 3) && !AccountManager.getInstance().isLoggedIn()) {
      return false;
    }

    return true;
  }

  @Override
  public boolean load(Bundle b) {
    // b must be non-null here, since getSerializable is called on it without a check.
    if (pageCursor instanceof ListParam) {
      ((ListParam) pageCursor).setUser((UserEntity) b.getSerializable("user"));
    }
    return super.load(b);
  }

  @Override
  protected void onError(Throwable e) {}

  @Override
  protected boolean fetchPage(int page) {
    int type = pageCursor.getType();
    // Type 1 sends no key. Every other type sends both key and subtype.
    if (type == 1) {
      UserParam param = new UserParam(type, pageCursor.getCursor(page), pageCursor.getSubType());
      FuiApi.getInstance().searchUsers(getContext(), param, createPageCallback(page));
    } else {
      long subType = pageCursor.getSubType();
      // Type 4 needs a subtype passing hasTypeFlag against 1 or 2. Otherwise an error is shown
      // and no request is sent.
      if (type == 4 && !hasTypeFlag(subType, 1) && !hasTypeFlag(subType, 2)) {
        showUnknownTypeError(subType);
        return false;
      }
      UserParam param = new UserParam(type, pageCursor.getCursor(page), pageCursor.getKey(), subType);
      if (type == 2 || type == 3) {
        UserEntity user = ((ListParam) pageCursor).user;
        // The from UID is set only when logged in and a user was given. Otherwise the request goes
        // without it.
        if (AccountManager.getInstance().isLoggedIn() && user != null) {
          param.setFromUID(user.inviteCode);
        }
      }
      FuiApi.getInstance().searchUsers(getContext(), param, createPageCallback(page));
    }
    return false;
  }

  public void setItemClickListener(UserAdapter.OnItemClickListener listener) {
    if (adapter == null) {
      return;
    }
    adapter.setOnItemClickListener(listener);
  }

  public void updateUserRelation(UserEntity user) {
    if (adapter == null) {
      return;
    }
    adapter.updateUserRelation(getRecyclerView(), user);
  }

  /**
   * Returns null until initView has created the adapter.
   */
  public Users getUsers() {
    if (adapter == null) {
      return null;
    }
    return adapter.getUsers();
  }
}
