/*
 * Search bar that inflates its own layout and publishes query strings through a PublishSubject.
 * Typing is debounced: each change toggles the clear button and schedules the trimmed text 500 ms
 * later, replacing any pending message. An IME search action or the search button cancels that
 * message and publishes at once. Close or finish cancels it, notifies the listener and hides the
 * keyboard. The watcher and button listeners are attached in onAttachedToWindow, and the watcher
 * is removed on detach.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.common.graphics.WeakCallbackHandler;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import io.reactivex.subjects.PublishSubject;

public class SearchView extends LinearLayout implements TextWatcher {
    private final PublishSubject<String> textChangePublisher = PublishSubject.create();
    private final int MSG_SEARCH = 1;
    private WeakCallbackHandler handler;
    private EditText editText;
    private SearchView.OnCloseListener closeListener;

    public PublishSubject<String> getTextChangePublisher() {
        return textChangePublisher;
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_search, this, true);

        setOrientation(HORIZONTAL);

        editText = (EditText) findViewById(R.id.input);

        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        setFocusable(true);
        setFocusableInTouchMode(true);

        handler = new WeakCallbackHandler(getContext(), (context1, message) -> handleMessage(context1, message));
    }

    /**
     * Only the IME search action is consumed; it moves focus to the search button and publishes
     * the untrimmed text.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            findViewById(R.id.search).requestFocus();

            search(v.getText().toString());
            return true;
        }

        return false;
    }

    /**
     * Runs when a delayed MSG_SEARCH message fires and passes its stored text to subscribers.
     */
    private void handleMessage(Context context, Message message) {
        if (message.what == MSG_SEARCH) {
            textChangePublisher.onNext((String) message.obj);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        editText.addTextChangedListener(this);

        findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.finish).setOnClickListener(v -> onFinishClick(v));
        findViewById(R.id.clear).setOnClickListener(v -> onClearClick(v));
        findViewById(R.id.search).setOnClickListener(v -> onSearchClick(v));
    }

    private void onCloseClick(View v) {
        closeSearch();
    }

    private void onFinishClick(View v) {
        closeSearch();
    }

    private void onClearClick(View v) {
        // Clearing goes through afterTextChanged, which hides the clear button and publishes an
        // empty query 500 ms later.
        editText.setText("");
    }

    private void onSearchClick(View v) {
        String text = editText.getText().toString().trim();
        search(text);
    }

    private void search(String text) {
        // Dropping the pending debounce message keeps a stale or duplicate query from arriving
        // after this immediate one.
        handler.removeMessages(MSG_SEARCH);
        textChangePublisher.onNext(text);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    public void requestInputFocus() {
        editText.requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        editText.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = editText.getText().toString().trim();

        findViewById(R.id.clear).setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);

        // Removing before sending keeps only one message pending: typing "abc" quickly publishes
        // "abc" once, 500 ms after the last key.
        handler.removeMessages(MSG_SEARCH);
        Message message = Message.obtain();
        message.what = MSG_SEARCH;
        message.obj = content;
        handler.sendMessageDelayed(message, 500);
    }

    public EditText getInput() {
        return editText;
    }

    /**
     * Cancels any pending query before notifying the listener, which receives the EditText rather
     * than the tapped button.
     */
    private void closeSearch() {
        EventTracker.track(getContext(), ButtonType.SeClose);

        handler.removeMessages(MSG_SEARCH);

        if (closeListener != null) {
            closeListener.onClose(editText);
        }

        AppUtils.hideKeyboard(getContext(), editText);
    }

    public void setCallback(SearchView.OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseListener {
        void onClose(View v);
    }
}
