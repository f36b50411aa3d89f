package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.fui.bz.social.adapter.StatusAdapter;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.entity.status.StatusParamMain;
import com.privetra.fui.bz.social.entity.status.StatusParamMessage;
import com.privetra.fui.bz.social.entity.status.StatusParamProfile;
import com.privetra.fui.bz.social.entity.status.StatusParamSearch;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.bz.social.main.base.BaseListView;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.result.Result;
import com.privetra.track.analytics.EventTracker;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * List view for statuses. The request it sends depends on pageCursor's type (20, 35, 36 or 40),
 * and a Bundle may instead carry a ready first page.
 */
public class StatusModel extends BaseListView {

  private StatusAdapter adapter;

  public StatusModel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void initView(Context context) {
    super.initView(context);

    // pageCursor must be a StatusListParam before initParam, because parseCursor and fetchPage
    // cast it to read and set the fresh flag.
    pageCursor = new StatusListParam();
    initParam();

    adapter = new StatusAdapter(getRecyclerView(), imageLoader);
    setAdapter(adapter);
  }

  @Override
  public boolean load(Bundle b) {
    if (b == null) {
      return false;
    }
    if (pageCursor instanceof ListParam) {
      ((ListParam) pageCursor).setUser((UserEntity) b.getSerializable("user"));
    }

    // A non-null list means the caller already holds page 1, so it is shown without any request.
    List<Status> statuses = getStatuses(b);
    if (statuses == null) {
      // 需要从服务器加载数据
      int type = b.getInt("type");
      if (type == 40) {
        // For type 40, page 1 starts one past "base_id": a base_id of 500 gives cursor 501.
        pageCursor.setCursor(1, b.getLong("base_id") + 1L);
        return super.loadWithArguments(b, false);

      } else {
        return super.load(b);
      }
    } else {
      adapter.setStatuses(1, statuses);
      // The next cursor is the id of the last status passed in. An empty list leaves the cursor
      // as it is.
      if (!statuses.isEmpty()) {
        pageCursor.setCursor(1, statuses.get(statuses.size() - 1).getId());
      }
      return super.initWithArguments(b);
    }
  }

  private List<Status> getStatuses(Bundle b) {
    if (b == null) {
      return null;
    }

    int type = b.getInt("type");
    // Type 20 always loads from the server, even when "statuses" is present.
    if (type == 20) {
      return null;
    } else {
      Serializable o = b.getSerializable("statuses");
      if (!(o instanceof Statuses)) {
        return null;
      }

      Statuses statuses = (Statuses) o;
      return statuses.statuses;
    }
  }

  @Override
  protected long parseCursor(int page, String json) {
    Result<ListData<List<Status>>> result = PersistUtil.gson.fromJson(json, new TypeToken<Result<ListData<List<Status>>>>() {}.getType());
    if (result == null) {
      return pageCursor.getCursor(page);
    }
    int code = result.getCode();
    if (code != 0) {
      showUnknownError(code);
      // On a non-zero code the page keeps its current cursor, so the next request asks for the
      // same page again.
      return pageCursor.getCursor(page);
    }
    List<Status> statuses = result.getData().getData();
    // Drop statuses without any media
    Iterator<Status> iterator = statuses.iterator();
    // Null entries and statuses with null or empty medias are removed in place, so the parsed list
    // must be mutable.
    while (iterator.hasNext()) {
      Status status = iterator.next();
      if (status != null && status.medias != null && !status.medias.isEmpty()) {
        continue;
      }
      iterator.remove();
    }
    // Only for type 40 with subtype 30 does the first status open with comments expanded. This
    // runs after filtering, so it marks a status that is actually shown.
    if (pageCursor.getType() == 40 && pageCursor.getSubType() == 30L && !AppUtils.isEmpty(statuses)) {
      statuses.get(0).hasExpandComment = true;
    }
    adapter.setStatuses(page, statuses);
    long nextCursor = result.getData().getNextCursor();
    boolean fresh = ((StatusListParam) pageCursor).isFresh();
    boolean canConsume = FrequencyLimiter.canConsume(FrequencyLimiter.LimitKey.StatusTimeFresh);
    // If this page was requested as fresh and the limiter can no longer be consumed,
    // Long.MAX_VALUE is returned in place of the server's cursor.
    return fresh && !canConsume ? Long.MAX_VALUE : nextCursor;
  }

  @Override
  protected void onError(Throwable e) {
  }

  @Override
  protected boolean fetchPage(int page) {
    int type = pageCursor.getType();
    if (type == 35) {
      long subType = pageCursor.getSubType();
      // Type 35 only sends a request when the subtype passes hasTypeFlag against 8 or 4. Any
      // other subtype shows an error instead.
      if (hasTypeFlag(subType, 8) || hasTypeFlag(subType, 4)) {
        StatusParamSearch param = new StatusParamSearch(subType, pageCursor.getCursor(page), pageCursor.getKey());
        FuiApi.getInstance().searchStatusSecond(getContext(), param, createPageCallback(page));
      } else {
        showUnknownTypeError(type);
      }

    } else if (type == 36) {
      long subType = pageCursor.getSubType();
      StatusParamProfile param = new StatusParamProfile(subType, pageCursor.getCursor(page));
      // Subtype 11 reads the invite code of the user stored by load, so that user must be non-null
      // here.
      if (subType == 11L) {
        param.setTuid(((ListParam) pageCursor).user.inviteCode);
      }
      FuiApi.getInstance().loadStatusProfileSecond(getContext(), param, createPageCallback(page));

    } else if (type == 20) {
      Context ctx = getContext();
      final int order = AppPreferences.getStatusOrder(ctx);
      EventTracker.track(ctx, "status_rule", PersistUtil.findConstantName(order, StatusParamMain.Type.class));
      StatusParamMain param = new StatusParamMain(order, pageCursor.getCursor(page));
      EventTracker.track(ctx, "status_category", String.valueOf(param.getCategory()));
      param.enabled = true;
      // Fresh is asked for only with the Time order, and only when the limiter grants it. The flag
      // is stored on the cursor so parseCursor can read it back.
      boolean fresh = order == StatusParamMain.Type.Time && FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.StatusTimeFresh);
      ((StatusListParam) pageCursor).setFresh(fresh);
      if (fresh) {
        param.setFresh();
      }
      FuiApi.getInstance().getStatusMain(ctx, param, createCallback(page, true));

    } else if (type == 40) {
      StatusParamMessage param = new StatusParamMessage(pageCursor.getSubType(), pageCursor.getCursor(page));
      FuiApi.getInstance().getStatusMessages(getContext(), param, createPageCallback(page));

    } else {
      showUnknownTypeError(type);
    }
    // Every branch starts its own asynchronous request or shows an error, so false is always
    // returned.
    return false;
  }

  @Override
  protected boolean canLoad() {
    return true;
  }

  public void setClickListener(StatusAdapter.StatusActionListener listener) {
    if (adapter != null) {
      adapter.setListener(listener);
    }
  }

  public void expandComments(Status status) {
    if (adapter != null) {
      adapter.expandComments(status);
    }
  }

  /**
   * Redraws the row of a status changed in place: its comments show, with their count.
   */
  public void notifyStatusChanged(Status status) {
    expandComments(status);
  }

  public void updateStatus(Status update) {
    if (adapter != null) {
      adapter.updateStatus(update);
    }
  }

  public void addStatus(Status state) {
    if (adapter != null) {
      adapter.addStatus(state);
    }
  }

  public void refreshAuthor(UserEntity user) {
    if (adapter != null) {
      adapter.refreshAuthor(user);
    }
  }

  public void updateUsers(Users users) {
    if (adapter != null) {
      adapter.updateUsers(users);
    }
  }

  public void onAttached() {
    if (adapter != null) {
      adapter.registerObservers();
    }
  }

  public void onDetached() {
    if (adapter != null) {
      adapter.unregisterObservers();
    }
  }
}
