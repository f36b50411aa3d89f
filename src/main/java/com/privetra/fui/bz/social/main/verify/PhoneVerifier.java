/*
 * Drives a phone-number plus SMS-code form: the phone watcher shows the send button once the
 * number is long enough, a send click checks the number, locks the phone field and requests a
 * code, and the code watcher compares what is typed with the expected code. Success hides the
 * inputs and emits the phone number on the returned PublishSubject; typing a number that isn't the
 * verified one emits an empty string. A countdown limits how long a code can be entered, and a
 * failure, including timeout, resets the inputs. start or startWithCode must be called before any
 * listener is attached.
 */
package com.privetra.fui.bz.social.main.verify;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.StringUtil;
import com.privetra.common.image.DateUtil;
import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.w.input.XEditText;

import io.reactivex.subjects.PublishSubject;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Phone number input + sms verify code sender.
 */

public class PhoneVerifier {
    private final XEditText phoneInput;
    private final TextView sendButton;
    private final XEditText codeInput;

    private final PhoneWatcher phoneWatcher = new PhoneWatcher();
    private final CodeWatcher codeWatcher = new CodeWatcher();
    /**
     * Sixty SECOND units in total, ticking once per SECOND; when it finishes it counts as a failed
     * check.
     */
    private final ResendTimer countdown = new ResendTimer(60 * DateUtil.SECOND, DateUtil.SECOND);

    /**
     * Static, so the value is shared by every instance and outlives a single form.
     */
    private static String testCode;

    /**
     * mode 0 sends a real SMS request; 1 and 2 are the branches in onSendClick.
     */
    private int mode = 0;
    private int areaCode = 0;

    private boolean autoVerify;

    private final PublishSubject<String> resultSubject = PublishSubject.create();

    public PhoneVerifier(int areaCode, XEditText phoneInput, TextView sendBtn, XEditText smsCodeInput) {
        this.areaCode = areaCode;
        this.phoneInput = phoneInput;
        this.sendButton = sendBtn;
        this.codeInput = smsCodeInput;
    }

    /**
     * Each call adds the watchers again, so calling it twice on the same inputs registers
     * duplicate listeners.
     */
    public PublishSubject<String> startWithCode(String code) {
        testCode = code;
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        bindSendClick();
        return resultSubject;
    }

    public PublishSubject<String> start() {
        return startWithCode(null);
    }

    public void enableAutoVerify() {
        autoVerify = true;
    }

    private void bindSendClick() {
        sendButton.setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View ignored) {
        // With auto-verify enabled, a number equal to testCode is accepted at once, without any
        // request.
        if (autoVerify && !TextUtils.isEmpty(testCode)
                && AppUtils.equals(phoneInput.getTextTrimmed(), testCode)) {
            onVerified(testCode);
            return;
        }

        // A disabled phone field means a request or verification is already in progress, so
        // further clicks are ignored.
        if (!phoneInput.isEnabled()) {
            return;
        }
        // 1. Get phone number.
        // 2. Check format.
        // 3. Test use.
        // 4. Send request.
        // 5. Show resend count down.
        // 6. Wait sms.
        // 7. Callback code sent.

        final String phone = phoneInput.getTextTrimmed();
        if (!StringUtil.isMobileNumber(phone)) {
            ToastUtils.show("\u624b\u673a\u53f7\u4f3c\u4e4e\u51fa\u9519\u4e86");
            return;
        }
        // Clears any earlier expected code so that digits typed before a new code arrives can't
        // match the old one.
        codeWatcher.phone = null;
        codeWatcher.code = null;
        // Locks the number while the request runs; resetInputs re-enables it on failure.
        phoneInput.setEnabled(false);

        // mode 1 skips the network and expects the fixed code; mode 2 simulates a failure.
        if (mode == 1) {
            showCodeInput("1234", phone);
        } else if (mode == 2) {
            onVerifyFailed(false, "Test");
        } else {
            FuiApi.getInstance().requestSmsSend(FuiApplication.getInstance(), areaCode, phone,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            Type dataType = new TypeToken<Result<String>>() {
                            }.getType();
                            Result<String> data = PersistUtil.gson.fromJson(json, dataType);
                            if (data == null) {
                                onVerifyFailed(false, "\u7a7a");
                            } else if (ResultCodeHandler.handleResultCode(data.getCode())) {
                                onVerifyFailed(false, "\u4e0d\u53ef\u80fd");
                            } else if (data.getCode() == 0) {
                                showCodeInput(data.getData(), phone);
                            } else {
                                // A server error code is a checked failure and doesn't count
                                // toward blocking; the message falls back to the numeric code when
                                // it is empty.
                                String msg = data.getMsg();
                                if (TextUtils.isEmpty(msg)) {
                                    msg = String.valueOf(data.getCode());
                                }
                                onVerifyFailed(true, msg);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            onVerifyFailed(false, e.getMessage());
                        }
                    }
            );
        }
    }

    /**
     * Sets the expected code before showing and clearing the code field, and starts the countdown
     * last.
     */
    private void showCodeInput(String code, String phone) {
        codeWatcher.phone = phone;
        codeWatcher.code = code;

        String showName = UiHelper.getStringRes(R.string.identifying_title);
        sendButton.setText(showName);
        codeInput.setVisibility(View.VISIBLE);
        codeInput.requestFocus();
        codeInput.setText("");

        countdown.start();
    }

    /**
     * Only unchecked failures (empty response, handled code, network error, test mode) raise
     * failCount; server errors and timeout don't.
     */
    private void onVerifyFailed(boolean checked, String msg) {
        if (!checked) {
            ++failCount;
        }
        resetInputs();
        ToastUtils.show("\u68c0\u9a8c\u5931\u8d25:" + msg);
    }

    private static int failCount;

    /**
     * For example, two network errors in one process make this return true, because failCount is
     * static and never reset here.
     */
    public static boolean isBlocked() {
        return failCount >= 2;
    }

    public void cancelCountdown() {
        countdown.cancel();
    }

    private void onVerified(String phone) {
        ToastUtils.show("\u53f7\u7801\u5df2\u9a8c\u8bc1");
        phoneInput.setEnabled(false);
        countdown.cancel();
        sendButton.setVisibility(View.GONE);
        codeInput.setVisibility(View.GONE);
        resultSubject.onNext(phone);
    }

    public boolean isLocked() {
        return !phoneInput.isEnabled();
    }

    public void reset() {
        resetInputs();
        countdown.cancel();
        sendButton.setVisibility(View.GONE);
        phoneInput.setText("");
    }

    public void resetInputs() {
        phoneInput.setEnabled(true);
        sendButton.setText(R.string.identifying_title_get);
        sendButton.setVisibility(View.VISIBLE);
        codeInput.setVisibility(View.GONE);
    }

    private final class CodeWatcher extends SimpleTextWatcher {
        private String code;
        private String phone;

        CodeWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Compares trimmed input with the expected code; on a match, testCode is set to the
            // phone, so with auto-verify the same number is accepted later without a new SMS.
            String exist = s.toString().trim();
            if (AppUtils.equals(exist, code)) {
                onVerified(phone);
                testCode = phone;
            } else if (code != null && exist.length() >= code.length()) {
                ToastUtils.show("\u9a8c\u8bc1\u7801\u51fa\u9519");
            }
        }
    }

    private final class PhoneWatcher extends SimpleTextWatcher {
        PhoneWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = phoneInput.getTextTrimmed();
            if (autoVerify && !TextUtils.isEmpty(input)
                    && AppUtils.equals(input, testCode)) {
                onVerified(testCode);
                return;
            }
            // Publish an empty result while the number is not the verified one.
            resultSubject.onNext("");

            // More than 10 characters, so an 11-digit number makes the send button visible and
            // anything shorter hides it.
            boolean candidateValid = input.length() > 10;
            sendButton.setVisibility(candidateValid ? View.VISIBLE : View.GONE);
        }
    }

    private final class ResendTimer extends CountDownTimer {
        ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole SECOND units left, e.g. just under 59 units prints "(58)".
            sendButton.setText("(" + millisUntilFinished / DateUtil.SECOND + ")");
        }

        @Override
        public void onFinish() {
            onVerifyFailed(true, "\u8d85\u65f6");
        }
    }
}
