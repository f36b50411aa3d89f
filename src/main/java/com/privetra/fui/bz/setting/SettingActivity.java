package com.privetra.fui.bz.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.account.AccountManager;
import com.privetra.account.a.QqAccount;
import com.privetra.account.b.WxAccount;
import com.privetra.fui.R;
import com.privetra.fui.db.pending.FeedbackSender;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.UiHelper;

/**
 * Settings and login: QQ or WeChat login, logout of whichever signed in, the saving toggles
 * (dialog 10020), a problem report (4000) and feedback (4500), the course page, the user group and
 * VIP. Opened with auto-login, it starts the QQ login at once. While open, stored feedback is sent.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    static final String EXTRA_AUTO_LOGIN = "auto_login";

    private FeedbackSender feedbackSender;

    public static void start(Context context) {
        startWithAutoLogin(context, false);
    }

    public static void startWithAutoLogin(Context context, boolean autoLogin) {
        Intent intent = new Intent(context, SettingActivity.class).putExtra(EXTRA_AUTO_LOGIN, autoLogin);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the user group's join page; without an app for it, nothing opens.
     */
    public static void openQqGroup(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.setting_group_url))));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        for (int id : new int[]{R.id.setting_login, R.id.setting_login_wx, R.id.setting_saving,
                R.id.setting_report, R.id.setting_feedback, R.id.setting_course, R.id.setting_group, R.id.setting_vip}) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.setting_vip).setVisibility(UiHelper.isOnlineAllowed() ? View.VISIBLE : View.GONE);
        updateLogin();
        feedbackSender = new FeedbackSender(this);
        if (getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN, false) && !AccountManager.getInstance().isLoggedIn()) {
            login();
        }
    }

    private void updateLogin() {
        boolean loggedIn = AccountManager.getInstance().isLoggedIn();
        ((TextView) findViewById(R.id.setting_login)).setText(loggedIn ? R.string.setting_logout : R.string.setting_login);
        findViewById(R.id.setting_login_wx).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    private void login() {
        QqAccount.getInstance().login(this, user -> updateLogin());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_login) {
            if (AccountManager.getInstance().isLoggedIn()) {
                AccountManager.getInstance().getSession().logout(this);
                updateLogin();
            } else {
                login();
            }
        } else if (id == R.id.setting_login_wx) {
            WxAccount.getInstance().login(this, user -> updateLogin());
        } else if (id == R.id.setting_saving) {
            DialogHelper.getInstance().showAnimated(this, v, 10020);
        } else if (id == R.id.setting_report) {
            DialogHelper.getInstance().showAnimated(this, v, 4000);
        } else if (id == R.id.setting_feedback) {
            DialogHelper.getInstance().showAnimated(this, v, 4500);
        } else if (id == R.id.setting_course) {
            CourseActivity.start(this);
        } else if (id == R.id.setting_group) {
            openQqGroup(this);
        } else if (id == R.id.setting_vip) {
            PayActivity.start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QqAccount.getInstance().onActivityResult(requestCode, resultCode, data);
        DialogHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        feedbackSender.unregisterObserver();
        super.onDestroy();
    }
}
