package com.privetra.fui.bz.social.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.privetra.account.entity.UserEntity;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.MessageAdapter;
import com.privetra.fui.bz.social.adapter.StatusHolder;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentRef;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.list.MessageModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.view.reply.ReplyDraft;
import com.privetra.fui.bz.social.view.reply.ReplyView;

/**
 * Has two modes, chosen by the intent. With a "data" Status it lists that status's comments (type
 * 61) and shows a reply box. Without one it lists received likes (type 62).
 */
public class MessageListActivity extends DefaultAnimCompatActivity implements MessageAdapter.CommentListener {
  @BindView(R.id.rvComments)
  MessageModel messageModel;

  @BindView(R.id.llAddComment)
  ReplyView addCommentRoot;

  private boolean hasData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.social_activity_message);

    // The mode is kept because finish and onCommentClick branch on it.
    hasData = getIntent().hasExtra("data");
    if (!hasData) {
      setupLikeMode();
      return;
    }

    setupCommentMode();

    messageModel.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any scroll state change clears a reply target set by tapping a comment.
        addCommentRoot.clearReplyTarget();
      }
    });
  }

  private void setupLikeMode() {
    setTitleText(getString(R.string.received_like));
    addCommentRoot.setVisibility(View.GONE);

    final Bundle b = new Bundle();
    b.putInt("type", 62);
    b.putBoolean("needLogin", true);
    messageModel.load(b);

    messageModel.setItemClickListener(this);
  }

  private void setupCommentMode() {
    Status data = (Status) getIntent().getSerializableExtra("data");

    messageModel.disableLoadMore();

    Bundle b = new Bundle();
    b.putSerializable("status", data);
    b.putInt("type", 61);
    // The status id travels as "subtype".
    b.putLong("subtype", data.getId());
    messageModel.load(b);

    setTitleText(String.format(getString(R.string.comment_title), StatusHolder.formatLabel(data.getTitle())));

    // Each draft from the reply box is added as a comment on this status.
    addCommentRoot.getReplyPublisher().doOnNext(draft -> sendComment(data, draft)).subscribe();
    addCommentRoot.showWithMode(-1);

    messageModel.setItemClickListener(this);

  }

  private void sendComment(Status status, ReplyDraft draft) {
    // status.author must be non-null, since its invite code is read here.
    Comment comment = new Comment(status.getId(), draft.replyTo, status.author.inviteCode, draft.content);
    messageModel.addComment(comment);
  }

  @Override
  public void finish() {
    if (hasData) {
      AppUtils.hideKeyboard(this, addCommentRoot.getEditText());

      Status data = (Status) getIntent().getSerializableExtra("data");
      setResult(RESULT_OK, new Intent().putExtra("data", data));

    } else {
      // Like mode returns getUnreadCountFromServer under "data". MessageFragment reads that extra
      // with getIntExtra for request 12050.
      setResult(RESULT_OK, new Intent().putExtra("data", messageModel.getUnreadCountFromServer()));
    }
    super.finish();
  }

  @Override
  public void onCommentClick(Comment comment) {
    // In comment mode a tap sets the reply target. In like mode it opens the comment's detail.
    if (hasData) {
      addCommentRoot.setReplyTo(new CommentRef(comment));
    } else {
      DetailActivity.startById(this, comment.getId());
    }
  }

  @Override
  public void onAvatarClick(UserEntity entity) {
    ProfileActivity.start(this, entity);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (12200 == requestCode && data != null) {
      UserEntity who = (UserEntity) data.getSerializableExtra("user");
      if (who != null && messageModel != null) {
        messageModel.updateAuthorRelation(who);
      }
    }
  }

  @Override
  protected boolean isMoreHidden() {
    return true;
  }

  @Override
  protected boolean onMoreAction(View view) {
    return false;
  }

  @Override
  protected boolean onHomeAction(View view) {
    finish();
    return true;
  }
}
