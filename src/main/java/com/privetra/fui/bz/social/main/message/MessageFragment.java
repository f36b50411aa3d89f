package com.privetra.fui.bz.social.main.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import butterknife.BindView;

import com.privetra.account.login.LoginChecker;
import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.MessageAdapter;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentRef;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.bz.social.main.base.BaseView;
import com.privetra.fui.bz.social.main.list.MessageModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Message centre: shows unread counts and the type 60 message list, and opens the like, private
 * message and follower lists.
 */
public class MessageFragment extends BaseView implements MessageAdapter.MessageActionListener, MessageAdapter.CommentListener {
  @BindView(R.id.base_model)
  MessageModel messageModel;

  public MessageFragment(Context context) {
    super(context);
  }

  @Override
  public void onLoad() {
    messageModel.addUnreadPms(0);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The header and listener are set before subscribeUnreadCounts starts the first load.
    messageModel.setContainHeader(this);
    messageModel.setItemClickListener(this);

    subscribeUnreadCounts();
  }

  private void loadMessages() {
    Bundle b = new Bundle();
    b.putBoolean("needLogin", true);
    b.putInt("type", 60);
    messageModel.load(b);
  }

  @Override
  public void onFollowerClick(View view) {
    if (!LoginChecker.check()) {
      return;
    }

    UserActivity.launchWithEntity(getActivity(), AccountManager.getInstance().getCurrentUser(), 2);
  }

  @Override
  public void onLikeClick(View view) {
    if (!LoginChecker.check()) {
      return;
    }

    // Request codes 12050 and 12340 must match the branches in onActivityResult.
    getActivity().startActivityForResult(new Intent(getContext(), MessageListActivity.class), 12050);
  }

  @Override
  public void onPmClick(View view) {
    if (!LoginChecker.check()) {
      return;
    }

    getActivity().startActivityForResult(new Intent(getContext(), PMListActivity.class), 12340);
  }

  @Override
  public void onCommentClick(Comment comment) {
    DetailActivity.startReplyDetail(getActivity(), new CommentRef(comment));
  }

  @Override
  public void onAvatarClick(UserEntity entity) {
    ProfileActivity.start(getActivity(), entity);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (data == null) {
      return;
    }
    if (12200 == requestCode) {
      UserEntity who = (UserEntity) data.getSerializableExtra("user");
      if (who != null && messageModel != null) {
        messageModel.updateAuthorRelation(who);
      }

    } else if (12050 == requestCode) {
      // A count below 1 is ignored. A count of 3 calls addUnreadLikes(-3).
      int cnt = data.getIntExtra("data", 0);
      if (cnt < 1) {
        return;
      }
      messageModel.addUnreadLikes(-cnt);

    } else if (12340 == requestCode) {
      // A zero offset, which is also what a missing extra yields, leaves nothing to add.
      long unreadOffset = data.getLongExtra("unread_offset", 0);
      if (unreadOffset == 0) {
        return;
      }
      messageModel.addUnreadPms(unreadOffset);
    }
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.social_message_fragment;
  }

  private void subscribeUnreadCounts() {
    // The subscription is set up before loadMessages. Counts that arrive after unbind are dropped,
    // because applyUnreadCounts checks messageModel for null.
    unreadCounts().subscribe((Consumer<List<Long>>) this::applyUnreadCounts);
    loadMessages();
  }

  private void applyUnreadCounts(List<Long> counts) {
    if (messageModel != null) {
      messageModel.setUnReadCounts(counts);
    }
  }

  public static Observable<List<Long>> unreadCounts() {
    return Observable.create((ObservableOnSubscribe<List<Long>>) MessageFragment::fetchUnreadCounts);
  }

  /**
   * Reaches the emitter only when a network is connected, the account is logged in and the
   * response code is 0. Otherwise nothing is delivered.
   */
  private static void fetchUnreadCounts(ObservableEmitter<List<Long>> emitter) {
    if (!NetworkUtil.isNetworkConnected(FuiApplication.getInstance())) {
      return;
    }
    if (!AccountManager.getInstance().isLoggedIn()) {
      return;
    }
    FuiApi.getInstance().fetchUnreadMessages(FuiApplication.getInstance(), new ResultCallback() {
      @Override
      public void onSuccess(String body) {
        final Type type = new TypeToken<Result<List<Long>>>() {}.getType();
        final Result<List<Long>> result = PersistUtil.gson.fromJson(body, type);
        if (result == null || result.getCode() != 0) {
          return;
        }
        emitter.onNext(result.getData());
      }

      @Override
      public void onError(Throwable e) {}
    });
  }

  @Override
  public void onUserChanged(UserEntity user, long flags) {
    // Only a change carrying the 65536 bit (1 << 16) reloads the list.
    if (PersistUtil.hasFlag(flags, 65536L)) {
      loadMessages();
    }
  }
}
