/*
 * Edits the signed-in account's nickname, description, verified phone, avatar and recorded audio
 * description. onCreate fills the fields from AccountManager's user and starts phone verification
 * when allowed; onActivityResult takes a cropped avatar path. The toolbar's more action validates
 * the input and starts a save chain: upload the recording, then the avatar, then submitProfile.
 * submitProfile writes the account on an io thread, notifies UserChangeReceiver with change flags,
 * and closes the screen when it finishes. Fields such as avatarPath, audioUrl and mobileNumber
 * carry state between these steps.
 */
package com.privetra.fui.bz.social.main.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;

import butterknife.BindView;
import butterknife.OnClick;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.activity.ExtraToolbarActivity;
import com.privetra.audio.AudioCache;
import com.privetra.audio.AudioOutput;
import com.privetra.audio.ui.AudioBubble;
import com.privetra.audio.ui.RecordingView;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.tool.LocationUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.StringUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.bz.social.main.profile.avatar.AvatarPreviewer;
import com.privetra.fui.bz.social.main.verify.PhoneVerifier;
import com.privetra.fui.bz.user.events.UserChangeReceiver;
import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.TextValidator;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.input.XEditText;

import java.io.File;

public class ProfileEditActivity extends ExtraToolbarActivity implements RecordingView.RecordFileSource {
    /**
     * The force_here extra changes only tracking: the entry event is logged here and PForceFinish
     * is logged on save.
     */
    public static void startForHere(Context context) {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        intent.putExtra("force_here", true);
        EventTracker.track(context, ButtonType.PForceIn);
        context.startActivity(intent);
    }

    public static void startEdit(Context context) {
        context.startActivity(new Intent(context, ProfileEditActivity.class));
    }

    /**
     * Phone entry is required only when all three hold: the device is in the China region, the
     * network is available, and the server config allows the profile phone.
     */
    public static boolean isPhoneEnabled() {
        if (!LocationUtil.isChinaRegion()) {
            return false;
        }
        if (!UiHelper.isNetworkEnabled()) {
            return false;
        }
        return ConfigManager.getInstance().canGetProfilePhone();
    }

    @BindView(R.id.identifying_title)
    TextView identifyingTitle;
    @BindView(R.id.pro_mobile)
    XEditText mobile;
    @BindView(R.id.identifying_code)
    XEditText identifyingInput;

    @BindView(R.id.pro_name)
    XEditText nickname;
    @BindView(R.id.pro_des)
    XEditText describe;
    @BindView(R.id.iv_user_head)
    public ImageView avatar;
    @BindView(R.id.bubble)
    AudioBubble audioBubble;
    @BindView(R.id.recode)
    RecordingView recordingView;

    /**
     * Local path of a cropped avatar set by onActivityResult. A non-empty value makes each save
     * path upload it before submitting.
     */
    private String avatarPath;
    private String originalNickname;
    private String originalDescribe;
    private String audioUrl;
    /**
     * Only the verifier updates this value; text typed into the mobile field is not read back when
     * saving.
     */
    private String mobileNumber;
    private PhoneVerifier verifier;
    private boolean forceHere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_edit);
        setTitle(R.string.profile_edit_title);
        UserEntity user = AccountManager.getInstance().getUser();
        // Without a signed-in user the screen closes at once; finish() must then cope with
        // verifier still being null.
        if (user == null) {
            finish();
            return;
        }
        PayHelper.setupAvatar(avatar);
        forceHere = getIntent().getBooleanExtra("force_here", false);
        recordingView.bind(audioBubble, this);
        audioUrl = user.audioDescribe;
        audioBubble.setFetchUrl(audioUrl);
        // The audio bubble is shown only when the account already has an audio description URL.
        recordingView.setBubbleVisibility(TextUtils.isEmpty(audioUrl) ? View.GONE : View.VISIBLE);
        originalNickname = user.nickName;
        nickname.setText(originalNickname);
        ViewUtil.setCursorAtText(nickname, originalNickname);
        originalDescribe = user.describe;
        describe.setText(originalDescribe);
        mobileNumber = trimPhoneNumber(user.phone);
        mobile.setText(mobileNumber);
        ((View) avatar.getParent()).setOnClickListener(v -> pickAvatar(user, v));
        verifier = new PhoneVerifier(2, mobile, identifyingTitle, identifyingInput);
        verifier.enableAutoVerify();
        if (isPhoneEnabled()) {
            // Verification starts from the stored full phone number, and each number the verifier
            // emits replaces mobileNumber.
            verifier.startWithCode(user.phone).subscribe(s -> setMobile(s));
        }
    }

    private void pickAvatar(UserEntity user, View v) {
        AvatarPreviewer.getInstance().show(this, v, avatarPath == null ?
                user.avatar : avatarPath);
    }

    private void setMobile(String mobile) {
        mobileNumber = mobile;
    }

    @Override
    protected boolean onHomeAction(View view) {
        // A recording that was never saved is discarded before leaving through the home button.
        if (audioBubble.getRecodeData() != null) {
            recordingView.deleteBubble(true);
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the code field is visible, the keyboard is raised after a 200 ms delay rather than
        // right away.
        if (identifyingInput.getVisibility() != View.VISIBLE) {
            return;
        }
        postDelayed(() -> showCodeKeyboard(), 200);
    }

    private void showCodeKeyboard() {
        AppUtils.showKeyboard(this, identifyingInput);
    }

    @Override
    protected boolean onMoreAction(View view) {
        String nickname = this.nickname.getTextTrimmed();
        String describe = this.describe.getTextTrimmed();
        // The saved phone is mobileNumber, the verified value, not the field's current text.
        String mobile = mobileNumber;
        // The number must be a valid mobile number only when verification is not blocked and
        // isPhoneEnabled() is true.
        if (!PhoneVerifier.isBlocked()) {
            if (isPhoneEnabled()) {
                if (!StringUtil.isMobileNumber(mobile)) {
                    ToastUtils.showText("手机号还没验证");
                    return false;
                }
            }
        }
        if (forceHere) {
            EventTracker.track(this, ButtonType.PForceFinish);
        }
        // Audio handling depends on whether the account already had audio (audioUrl) and whether a
        // new recording exists. A new recording is always uploaded. With old audio and no new
        // recording, an empty fetch URL on the bubble means the audio is removed, so the save is
        // flagged and the cached file for audioUrl is deleted. Otherwise the audio is left
        // unchanged.
        if (TextValidator.isValid(nickname)) {
            if (TextValidator.isValid(describe)) {
                AudioOutput outputData = audioBubble.getRecodeData();
                if (TextUtils.isEmpty(audioUrl)) {
                    if (outputData == null) {
                        saveProfile(nickname, describe, mobile, false);
                    } else {
                        saveWithRecording(nickname, describe, mobile, outputData);
                    }
                } else {
                    if (outputData == null) {
                        if (TextUtils.isEmpty(audioBubble.getFetchUrl())) {
                            saveProfile(nickname, describe, mobile, true);
                            AudioCache.deleteCache(audioUrl);
                        } else {
                            saveProfile(nickname, describe, mobile, false);
                        }
                    } else {
                        saveWithRecording(nickname, describe, mobile, outputData);
                    }
                }
                // True means a save was started, not that it succeeded; completion arrives later
                // in onSaveComplete.
                return true;
            }
        }
        // Reached when either the nickname or the description fails TextValidator.
        ResultCodeHandler.handleResultCode(2300);
        return false;
    }

    private void saveWithRecording(String nickname, String describe, String mobile, AudioOutput recordingData) {
        // The uploaded recording's URL is passed on to the avatar step; the phone number is not
        // part of this upload call.
        ProfileUploader.uploadRecording(nickname, describe, recordingData).subscribe(s -> saveWithAvatar(nickname, describe, mobile, s));
    }

    private void saveWithAvatar(String nickname, String describe, String mobile, String audioDescribeUrl) {
        // An empty URL becomes null, so saveAccountFields does not set the audio flag for it.
        String audioDescribe = TextUtils.isEmpty(audioDescribeUrl) ? null : audioDescribeUrl;
        if (!TextUtils.isEmpty(avatarPath)) {
            ProfileUploader.uploadAvatar(nickname, describe, mobile, false, avatarPath)
                    .subscribe(s -> continueSave(nickname, describe, mobile, audioDescribe, s));
        } else {
            submitProfile(nickname, describe, mobile, null, audioDescribe);
        }
    }

    private void continueSave(String nickname, String describe, String mobile, String audioDescribeUrl, String avatarUrl) {
        submitProfile(nickname, describe, mobile, avatarUrl, audioDescribeUrl);
    }

    private void saveProfile(String nickname, String describe, String mobileNumber, boolean isAudioDescribeRemoved) {
        if (!TextUtils.isEmpty(avatarPath)) {
            ProfileUploader.uploadAvatar(nickname, describe, mobileNumber, isAudioDescribeRemoved, avatarPath)
                    .subscribe(s -> saveProfileWithAvatar(nickname, describe, mobileNumber, isAudioDescribeRemoved, s));
        } else {
            // With no avatar, no audio removal, unchanged nickname and description and an empty
            // phone, the screen closes without any upload. Any non-empty phone forces an upload.
            if (!isAudioDescribeRemoved && AppUtils.equals(originalNickname, nickname) && AppUtils.equals(originalDescribe, describe) && TextUtils.isEmpty(mobileNumber)) {
                finish();
            } else {
                ProfileUploader.uploadProfile(nickname, describe, mobileNumber, isAudioDescribeRemoved)
                        .subscribe(b -> saveAfterUpload(nickname, describe, mobileNumber, isAudioDescribeRemoved, b));
            }
        }
    }

    private void saveProfileWithAvatar(String nickname, String describe, String mobileNumber, boolean isAudioDescribeRemoved, String httpUrl) {
        // Removal is passed as an empty string: it is non-null, so the audio flag is set and an
        // empty value is written. Keeping the audio passes null, and no audio flag is set.
        submitProfile(nickname, describe, mobileNumber, httpUrl, isAudioDescribeRemoved ? "" : null);
    }

    private void saveAfterUpload(String nickname, String describe, String mobileNumber, boolean isAudioDescribeRemoved, Boolean success) {
        submitProfile(nickname, describe, mobileNumber, null, isAudioDescribeRemoved ? "" : null);
    }

    private void submitProfile(String nickname, String describe, String mobile, String avatarUrl, String audioDescribeUrl) {
        // The returned flags go to notifyUserChanged, errors to logSaveError, and
        // onSaveComplete closes the screen.
        Observable.fromCallable(() -> saveAccountFields(avatarUrl, audioDescribeUrl, nickname, describe, mobile))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                bits -> notifyUserChanged(bits),
                e -> logSaveError(e),
                () -> onSaveComplete());
    }

    private static Long saveAccountFields(String avatarUrl, String audioDescribeUrl, String nickname, String describe, String mobile) {
        // change flags handed to the user change listeners
        long bitFlags = 0x3000L;
        if (avatarUrl != null) {
            bitFlags |= 0x800L;
        }
        if (audioDescribeUrl != null) {
            bitFlags |= 0x4000L;
        }
        // This runs on the io scheduler, so it happens off the main thread.
        AccountManager.getInstance().updateProfile(nickname, describe, mobile, avatarUrl, audioDescribeUrl);
        return bitFlags;
    }

    private static void notifyUserChanged(Long bits) {
        UserChangeReceiver.getInstance().notifyUserChanged(bits);
    }

    private static void logSaveError(Throwable e) {
        Logger.error("JoeyFui", e);
    }

    private void onSaveComplete() {
        Logger.debug("JoeyFui", "Complete");
        ToastUtils.showResource(R.string.profile_edit_ok);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 5000 && data.getData() != null) {
                CropBuilder.startCrop(this, data.getData(), 5310);
            } else if (requestCode == 5310 || requestCode == 100) {
                avatarPath = data.getStringExtra("crop_image_saving_path_key");
                PayHelper.loadAvatar(avatar, "file://" + avatarPath);
            }
        }
    }

    /**
     * Returns null for a bitmap that fails ImageUtils.isValid. Otherwise the bitmap is written as
     * a JPEG named by the current timestamp in the image directory, which is created if needed,
     * and the file's path is returned.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        if (!ImageUtils.isValid(bitmap)) {
            return null;
        }
        File dir = FilePaths.getImageDir(context);
        dir.mkdirs();
        String fileName = DateUtil.getTimestamp();
        File file = new File(dir, "" + fileName + ".jpeg");
        BitmapSaver.save(file, Bitmap.CompressFormat.JPEG, bitmap);
        Logger.debug("JoeyFui", file.toString());
        return file.toString();
    }

    @Override
    public void finish() {
        // verifier is null when onCreate returned early for a missing user.
        if (verifier != null) {
            verifier.cancelCountdown();
        }
        AppUtils.hideKeyboard(this, nickname);
        AppUtils.hideKeyboard(this, describe);
        super.finish();
    }

    @OnClick(R.id.audio_remove)
    public void onAudioRemoved(View v) {
        recordingView.deleteBubble(false);
    }

    @Override
    public File getRecordFile() {
        // Supplies RecordingView, through RecordFileSource, with the file that AudioCache plays.
        return AudioCache.getPlayFile();
    }

    /**
     * Null or empty input is returned as is. Longer numbers keep only their last
     * phone_number_length characters; with a length of 11, a 13-character value drops its first
     * two characters.
     */
    private String trimPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        int length = getResources().getInteger(R.integer.phone_number_length);
        if (phone.length() > length) {
            phone = phone.substring(phone.length() - length);
        }
        return phone;
    }
}
