/*
 * An input bar with a text field and a send button. A send emits a ReplyDraft on a PublishSubject
 * for whoever subscribed through getReplyPublisher. The draft holds the current status, the
 * optional comment being replied to, the trimmed text and the EditText itself. show sets the send
 * mode and status, makes the bar visible and opens the keyboard. Every show also clears the reply
 * target, so setReplyTo must be called after show. The visibility listener fires only on real
 * changes between shown and GONE.
 */
package com.privetra.fui.bz.social.view.reply;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.subjects.PublishSubject;

import com.privetra.account.login.LoginChecker;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.TextWidthUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.CommentRef;
import com.privetra.fui.bz.social.entity.status.Status;

public class ReplyView extends LinearLayout {

    /**
     * A PublishSubject gives subscribers only the drafts sent after they subscribe.
     */
    private final PublishSubject<ReplyDraft> replyPublisher = PublishSubject.create();

    private ReplyVisibilityListener visibilityListener;
    private TextView sendButton;
    private EditText editText;

    private CommentRef replyTarget;
    /**
     * With -1, neither the view nor the keyboard is hidden on send; reset brings this value back.
     */
    private int replyMode = -1;
    private Status status;

    public ReplyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public void setVisibilityChangeListener(ReplyVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public PublishSubject<ReplyDraft> getReplyPublisher() {
        return replyPublisher;
    }

    public EditText getEditText() {
        return editText;
    }

    private void init(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.social_reply_view, this, true);

        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.main_bg));
        editText = findViewById(R.id.etComment);
        sendButton = findViewById(R.id.btnSendComment);

        sendButton.setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View view) {
        sendReply(view);
    }

    private void sendReply(View view) {
        if (!validateInput()) {
            return;
        }

        // Mode 1 hides the whole view after sending, mode 2 only hides the keyboard
        if (replyMode == 1) {
            hide();
        } else if (replyMode == 2) {
            AppUtils.hideKeyboard(getContext(), editText);
        }
        if (!LoginChecker.check()) {
            return;
        }
        // Only reached with non-blank text and a passing login check.
        replyPublisher.onNext(new ReplyDraft(status, replyTarget, editText.getText().toString().trim(), editText));

        // Cleared only after emitting, so text stays in the field when the login check fails.
        editText.setText("");
    }

    public void hide() {
        // The early return keeps the listener from being told false twice for one hide.
        if (getVisibility() == GONE) {
            return;
        }
        setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }

        AppUtils.hideKeyboard(getContext(), editText);

    }

    private boolean validateInput() {
        // Trimming means input made only of whitespace is rejected with the shake animation.
        String content = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            return true;
        }

        sendButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.social_shake_error));

        return false;
    }

    public void reset() {
        // Keeps the current status and, unlike show, does not focus the field or open the
        // keyboard.
        replyMode = -1;
        showView();
    }

    public void showWithMode(int mode) {
        show(null, mode);
    }

    public void show(Status s, int mode) {
        replyMode = mode;
        status = s;

        showView();
        focusInput();
    }

    private void showView() {
        // Read before setVisibility, because afterwards the view would always report VISIBLE.
        boolean needCallback = getVisibility() != VISIBLE;
        setVisibility(VISIBLE);
        if (needCallback && visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
        clearReplyTarget();
    }

    private void focusInput() {
        editText.requestFocus();
        AppUtils.showKeyboard(getContext(), editText);
    }

    public void clearReplyTarget() {
        replyTarget = null;
        editText.setHint(getContext().getString(R.string.reply_view_hint));
    }

    public void setReplyTo(CommentRef commentRef) {
        // A null ref is ignored; clearReplyTarget is the way to drop a target.
        if (commentRef == null) {
            return;
        }

        replyTarget = commentRef;
        // The nickname is cut to a width of 8.0 through TextWidthUtils. The hint becomes the reply
        // string, then the name, then a colon.
        final String nickName = TextWidthUtils.truncateToWidth(commentRef.getAuthor().nickName, 8.0f);

        editText.setHint(getContext().getString(R.string.reply) + nickName + ":");
    }
}
