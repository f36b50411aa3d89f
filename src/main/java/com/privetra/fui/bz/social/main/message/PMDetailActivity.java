/*
 * Shows one private-message conversation with the user passed in the extras and returns its
 * outcome to the caller. onCreate reads that user, hands the whole extras bundle to the
 * PMDetailModel view, and turns each draft from ReplyView into a new PMDetail added to the model.
 * The model fetches only between onResume and onPause. finish() writes the model's last message
 * and unread decrease back into the launch intent and returns it as the RESULT_OK result, which
 * PMListActivity reads.
 */
package com.privetra.fui.bz.social.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.privetra.account.entity.UserEntity;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.PMDetailAdapter;
import com.privetra.fui.bz.social.entity.comment.CreatePM;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.main.list.PMDetailModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.view.reply.ReplyDraft;
import com.privetra.fui.bz.social.view.reply.ReplyView;

import java.io.Serializable;

public class PMDetailActivity extends DefaultAnimCompatActivity implements PMDetailAdapter.AvatarClickListener {
    /**
     * Opens a conversation with no known conversation id; the -1 id is later rejected by
     * PMListActivity's pmId < 1 check.
     */
    public static void start(Activity activity, UserEntity other) {
        startWithPmUid(activity, -1, other);
    }

    /**
     * The user goes in as a Serializable bundle extra and the id as a long extra, and the activity
     * is started for a result with request code 12350, the code PMListActivity.onActivityResult
     * checks for.
     */
    public static void startWithPmUid(Activity activity, long pmId, UserEntity other) {
        Intent intent = new Intent(activity, PMDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("target_user", other);
        intent.putExtras(bundle);
        intent.putExtra("origin_pm_uid", pmId);
        activity.startActivityForResult(intent, 12350);
    }

    /**
     * The message view doubles as the container returned by getContainer() and as the source of
     * the last message and unread count returned by finish().
     */
    @BindView(R.id.message)
    PMDetailModel messageModel;
    @BindView(R.id.reply)
    ReplyView replyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras or a target_user that is not a UserEntity closes the screen before any
        // content view is set.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            super.finish();
            return;
        }
        Serializable data = bundle.getSerializable("target_user");
        if (!(data instanceof UserEntity)) {
            super.finish();
            return;
        }
        UserEntity other = (UserEntity) data;
        setToolbarTitle(other.nickName);
        setContentView(R.layout.social_activity_pm_detail);
        // The model gets the full extras bundle, so it sees both target_user and origin_pm_uid.
        messageModel.load(bundle);
        // Each draft the reply view publishes becomes a CreatePM built from the other user's
        // inviteCode and the draft content, wrapped in a PMDetail and added to the model.
        replyView.getReplyPublisher().doOnNext(draft -> sendReply(other, draft)).subscribe();
        messageModel.setCallback(this);
        replyView.reset();
    }

    private void sendReply(UserEntity other, ReplyDraft draft) {
        CreatePM createPM = new CreatePM(other.inviteCode, draft.content);
        messageModel.addDetail(new PMDetail(createPM));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void finish() {
        // The launch intent is reused as the result, so origin_pm_uid and target_user go back to
        // the caller along with last_pm and unread_minus_count.
        AppUtils.hideKeyboard(this, replyView.getEditText());
        Intent intent = getIntent();
        PMDetail last = messageModel.getLast();
        // last_pm is added only when the model has a last message; otherwise the caller's
        // instanceof check finds nothing and ignores the result.
        if (last != null) {
            intent.putExtra("last_pm", last);
        }
        intent.putExtra("unread_minus_count", messageModel.getUnReadMinusCount());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected boolean onHomeAction(View view) {
        finish();
        return true;
    }

    @Override
    protected boolean onMoreAction(View view) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching runs only while the screen is in the foreground and is stopped again in
        // onPause.
        messageModel.startFetching();
    }

    @Override
    protected void onPause() {
        super.onPause();
        messageModel.stopFetching();
    }

    @Override
    public void onKeyboardChanged(boolean opened, int height) {
        super.onKeyboardChanged(opened, height);
        // Scrolling to the end when the keyboard opens keeps the newest message visible above it.
        if (opened) {
            messageModel.scrollToEnd();
        }
    }

    @Override
    public ViewGroup getContainer() {
        return messageModel;
    }

    @Override
    public void onAvatarClick(UserEntity user) {
        // A null user is ignored; ProfileActivity.start would also return on null.
        if (user == null) {
            return;
        }
        ProfileActivity.start(this, user);
    }

    @Override
    protected boolean isMoreHidden() {
        return true;
    }
}
