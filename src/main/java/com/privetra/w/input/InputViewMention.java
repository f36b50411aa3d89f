/*
 * Wraps a MentionEditText and a clear button from an inflated layout, showing the button only
 * while the trimmed text is non-empty. The view watches its own editor while attached to a window,
 * and the clear button empties the editor, which fires afterTextChanged and hides the button
 * again.
 */
package com.privetra.w.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.privetra.common.util.ViewUtil;

/**
 * input box view with a mention editor and a clear button
 */
public class InputViewMention extends RelativeLayout implements TextWatcher {

    private MentionEditText editor;

    public InputViewMention(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.view_input_mention, this, true);
        editor = findViewById(R.id.input);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The watcher and click handler are installed on attach and the watcher removed on detach,
        // so a detached view does not react to edits.
        editor.addTextChangedListener(this);
        findViewById(R.id.clear).setOnClickListener(this::clearText);
    }

    private void clearText(View v) {
        editor.setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        editor.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty, so spaces alone keep the button hidden.
        String txt = editor.getText().toString().trim();
        findViewById(R.id.clear).setVisibility(TextUtils.isEmpty(txt) ? GONE : VISIBLE);
    }

    public String getText() {
        // Callers receive the trimmed text, which may differ from what setText stored.
        return editor.getText().toString().trim();
    }

    public void setText(String text) {
        editor.setText(text);
    }

    public MentionEditText getInput() {
        return editor;
    }

    public void setSelection(int position) {
        ViewUtil.setCursorPosition(editor, position);
    }
}
