/*
 * Shows one FCEntity text for writing, modifying or reading, and picks the mode from the "fc_data"
 * extra: no entity means write, state 3 or 4 means read-only, and any other state means modify.
 * Each mode sets the title and hides the buttons it does not use. Commit checks network, login and
 * trimmed length, then sends a new entity or an edited copy through FuiApi.upsertFc and parses the
 * reply as a Result. On code 0 an edit is handed back to the caller as the activity result, while
 * a new text only clears the input.
 */
package com.privetra.fui.bz.fc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.login.LoginChecker;
import com.privetra.activity.ToolbarActivity;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.util.ClipboardUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.fui.R;
import com.privetra.fui.bz.fc.history.FCHistoryActivity;
import com.privetra.fui.bz.setting.widget.MultiLineNoteEditText;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;

public class FCCommitActivity extends ToolbarActivity {

    /**
     * Assigned by FCCommitActivity_ViewBinding during binding and set back to null by its unbind,
     * so they are usable only between those calls.
     */
    @BindView(R.id.input) MultiLineNoteEditText input;
    @BindView(R.id.count) TextView              count;
    @BindView(R.id.copy) View                  copy;
    @BindView(R.id.commit) View                  commit;
    @BindView(R.id.paste) View                  paste;
    @BindView(R.id.reset) View                  reset;

    /**
     * Null in write mode; otherwise the entity being read or modified, set once in onCreate and
     * the source of id and state on commit.
     */
    private FCEntity entity;

    /**
     * Opens the screen for a result under request code 15000; after a successful edit the result
     * intent carries the updated entity under "fc_data".
     */
    public static void start(Activity activity, FCEntity entity) {
        activity.startActivityForResult(new Intent(activity, FCCommitActivity.class).putExtra(ANIM_TYPE_EXTRA, ANIM_DEFAULT)
                                                                                    .putExtra("fc_data", entity),
                                        15000);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fccommit);
        entity = (FCEntity) getIntent().getSerializableExtra("fc_data");
        setupOptions();

        // Registered before the content is loaded so that setInputText already updates the count;
        // the count is the untrimmed length, so it can differ from the length commit checks.
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                count.setText(String.valueOf(s.toString().length()));
            }
        });

        // load data
        if (entity != null) {
            setInputText(entity.content);
            // read
            if (entity.state == 4 || entity.state == 3) {
                setTitle(R.string.read);
                input.setEnabled(false);

                // keep only "copy" btn
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) copy.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                copy.setLayoutParams(lp);

                reset.setVisibility(View.GONE);
                paste.setVisibility(View.GONE);
                commit.setVisibility(View.GONE);
            }
            else {// modify
                // Modify mode keeps copy and commit and hides paste and reset.
                paste.setVisibility(View.GONE);
                reset.setVisibility(View.GONE);
                setTitle(R.string.modify);
            }
        }
        else {// write
            // A new text starts empty, so copy is hidden while paste, reset and commit stay.
            copy.setVisibility(View.GONE);
            setTitle(R.string.write);
        }
    }

    /**
     * Trims before display and places the cursor via ViewUtil; text must not be null, because trim
     * is called on it.
     */
    private void setInputText(String text) {
        text = text.trim();
        input.setText(text);
        ViewUtil.setCursorAtText(input, text);
    }

    @OnClick(R.id.commit) public void commit(View view) {
        // Both guards only return here when they fail.
        if (!UiHelper.isNetworkConnected(this)) return;
        if (!LoginChecker.checkLogin()) return;

        String content = input.getText().toString().trim();
        // Bounds are inclusive on the trimmed text: 47 characters is rejected, 48 and 512 pass,
        // 513 is rejected, and both limits fill the toast format.
        if (content.length() < 48 || content.length() > 512) {
            ToastUtils.show(String.format(getString(R.string.fc_commit_length_notgood),
                                                      48, 512));
            return;
        }

        // A new entity gets a fresh id and state 1 from its constructor; an edit keeps the
        // original id and state, so the sent copy carries the same id.
        FCEntity sent;
        if (entity == null) {// write
            sent = new FCEntity(content);
        }
        else {// modify
            sent = new FCEntity(entity.id, entity.state, content);
        }

        FuiApi.getInstance().upsertFc(this, sent, new ResultCallback() {
            @Override public void onSuccess(String data) {
                // The reply is parsed generically; only the code decides success, and data is
                // shown only on failure.
                Result<Object> result = PersistUtil.gson.fromJson(data, new TypeToken<Result<Object>>() {}.getType());
                if (result.getCode() == 0) {
                    ToastUtils.show(String.format(getString(R.string.commit_success),
                                                         getString(R.string.ok_commit)));
                    // An edit is reported back with state reset to 1 and advice cleared, reusing
                    // this activity's intent as the result before finishing.
                    if (entity != null) { // modify
                        sent.state = 1;
                        sent.advice = "";
                        getIntent().putExtra("fc_data", sent);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    else { // write
                        // A new text leaves the screen open and empties the input for the next
                        // one.
                        setInputText("");
                    }
                    return;
                }
                // Codes the shared handler does not consume are shown raw as code and data.
                if (!ResultCodeHandler.handleResultCode(result.getCode())) {
                    ToastUtils.show(result.getCode() + ", " + result.getData());
                }
            }

            @Override public void onError(Throwable t) {
                ToastUtils.show(t.getMessage());
            }
        });
    }

    @OnClick(R.id.copy) public void copy(View view) {
        ClipboardUtils.copyFromEditText(input);
        ToastUtils.show(getString(R.string.just_copy));
    }

    @OnClick(R.id.paste) public void paste(View view) {
        CharSequence text = ClipboardUtils.getClipboardText(this);
        // A null clipboard text leaves the input as it is; otherwise the trimmed pasted text
        // replaces the whole content rather than being inserted.
        if (text == null) return;
        setInputText(text.toString());
    }

    @OnClick(R.id.reset) public void reset(View view) {
        setInputText("");
    }

    /**
     * Reports the history action as hidden whenever an entity was passed in, that is in read and
     * modify modes.
     */
    @Override protected boolean isMoreHidden() {
        return entity != null;
    }

    @Override protected boolean onHomeAction(View v) {
        finish();
        return true;
    }

    @Override protected boolean onMoreAction(View v) {
        // Returns false when offline or not logged in, and the history screen is not opened.
        if (!UiHelper.isNetworkConnected(this)) return false;
        if (!LoginChecker.checkLogin()) return false;

        FCHistoryActivity.start(this);
        return true;
    }

    @Override protected int getMoreIconResId() {
        return R.drawable.ic_v_history;
    }
}
