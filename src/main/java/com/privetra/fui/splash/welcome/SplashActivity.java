/*
 * Entry screen that gates the app on a privacy consent dialog and then routes to the next screen.
 * A stored consent flag skips the dialog. Otherwise the splash art is shown and a one-shot
 * Observable wraps the dialog, whose buttons emit the user's choice. decideNextScreen picks the
 * welcome flow or the QR code screen from a lock flag and a config value. If that config has not
 * loaded, it waits for a load callback. Each route starts its screen and finishes the splash.
 */
package com.privetra.fui.splash.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.graphics.Size;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.social.main.SocialActivity;
import com.privetra.fui.bz.stamp.qr.QRCodeActivity;
import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends DefaultAnimActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate, so it is already present when the base class
        // runs its setup.
        getIntent().putExtra("can_request_user_permission", false);
        super.onCreate(savedInstanceState);
        if (AppPreferences.hasSetPrivateDialog(this)) {
            continueRouting();
        } else {
            showSplash();
            Observable<Boolean> publisher = requestPrivacyConsent(this);
            // Decline finishes the activity. Agree stores the consent flag so later launches take
            // the continueRouting path.
            publisher.subscribe((Consumer<Boolean>) agree -> {
                onPrivacyConsent(agree);
            });
        }
    }

    private void onPrivacyConsent(Boolean agree) {
        if (agree) {
            AppPreferences.markPrivateDialogSet(this);
            decideNextScreen();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 90 resumes routing, whatever the result code.
        if (requestCode == 90) {
            continueRouting();
        }
    }

    private void continueRouting() {
        decideNextScreen();
    }

    private Observable<Boolean> requestPrivacyConsent(final Activity activity) {
        // The dialog is built only when the Observable is subscribed, and each subscription builds
        // a new one. The emitter only ever gets onNext and never completes.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> showPrivacyDialog(activity, emitter));
    }

    private void showPrivacyDialog(final Activity activity, ObservableEmitter<Boolean> emitter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.view_private_dialog, null);
        builder.setView(dialogLayout);
        final Dialog privateDialog = builder.create();

        TextView content = dialogLayout.findViewById(R.id.content);
        content.setText(Html.fromHtml(getString(R.string.private_content)));
        content.setMovementMethod(LinkMovementMethod.getInstance());

        dialogLayout.findViewById(R.id.ok).setOnClickListener(v -> onAgreeClicked(privateDialog, emitter, v));

        dialogLayout.findViewById(R.id.no).setOnClickListener(v -> onDisagreeClicked(privateDialog, emitter, v));

        WindowManager.LayoutParams layoutParams = privateDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Without a cancel option, only the two buttons can close the dialog and emit a choice.
        privateDialog.setCancelable(false);
        privateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privateDialog.show();

        // The size is applied after show(). Example in portrait with screen width 1080: width is
        // (1080 / 8) * 7 = 945 and height is 1134. In landscape the height is 7/8 of the screen
        // height and the width is 1.2 times that.
        int width, height;
        if (ViewUtil.isPortrait(this)) {
            width = (DisplayUtil.screenWidth / 8) * 7;
            height = (int) ((width) * 1.2);
        } else {
            height = (DisplayUtil.screenHeight / 8) * 7;
            width = (int) ((height) * 1.2);
        }
        privateDialog.getWindow().setLayout(width, height);
    }

    private static void onAgreeClicked(Dialog privateDialog, ObservableEmitter<Boolean> emitter, View v) {
        privateDialog.dismiss();
        emitter.onNext(true);
    }

    private static void onDisagreeClicked(Dialog privateDialog, ObservableEmitter<Boolean> emitter, View v) {
        privateDialog.dismiss();
        emitter.onNext(false);
    }

    private void showSplash() {
        setContentView(R.layout.activity_splash);
        View logoView = findViewById(R.id.logo);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                logoView.getLayoutParams();
        // Puts the logo's centre at 44% of the screen height. For example, a 2340-px screen with a
        // 300-px logo gives 1029.6 - 150, truncated to 879.
        layoutParams.topMargin = (int) (DisplayUtil.screenHeight * 0.44
                - DisplayUtil.getDimen(R.dimen.logo_size) / 2);

        PaintDrawable backgroundDrawable = GradientItem.createDrawable(
                0, new int[]{
                        Color.parseColor("#eeeeee"),
                        Color.WHITE,
                        Color.WHITE,
                        Color.parseColor("#dddddd"),
                        Color.parseColor("#bbbbbb")
                });

        ViewGroup groupView = (ViewGroup) logoView.getParent();
        groupView.setBackground(backgroundDrawable);

        // Starts fully transparent and fades in over 500 ms.
        logoView.setAlpha(0);
        logoView.animate()
                .alpha(1.0f)
                .setDuration(500)
                .start();
    }


    /**
     * Goes straight to the welcome screen when features are not locked. Otherwise the config's
     * allowed flag decides. A null flag means the config is not known yet, so the choice waits for
     * the load callback.
     */
    private void decideNextScreen() {
        if (!UiHelper.isFeatureLocked()) {
            openWelcome();
            return;
        }

        AtomicBoolean shouldOpenQrCodeScan = ConfigManager.getInstance()
                .getAllowed();

        if (null != shouldOpenQrCodeScan) {
            if (shouldOpenQrCodeScan.get()) {
                openWelcome();
            } else {
                openQrCode();
            }
        } else {
            ConfigLoadReceiver.getInstance().addListener(new ConfigLoadReceiver.ConfigLoadListener() {
                @Override
                public void onConfigLoaded(boolean success) {
                    // Removes itself so it reacts to one load only. As on the synchronous path, an
                    // allowed config opens the welcome screen and a review config the QR screen.
                    ConfigLoadReceiver.getInstance().removeListener(this);
                    if (success) {
                        SplashActivity.this.openWelcome();
                    } else {
                        SplashActivity.this.openQrCode();
                    }
                }
            });
        }
    }

    private void openQrCode() {
        // The QR screen is opened and the splash finishes, so back does not return here.
        QRCodeActivity.start(this, 16000,
                new Size(1000, 1000), false);
        this.finish();
    }

    private void openWelcome() {
        // The social home lies beneath the welcome page, whose back key plays its transition in reverse onto it.
        startActivity(new Intent(this, SocialActivity.class));
        WelcomeActivity.startFromSplash(this);
        this.finish();
    }

}
